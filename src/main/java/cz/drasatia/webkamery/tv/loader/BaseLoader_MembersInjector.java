/*
 * Dagger members injector for BaseLoader. It keeps one provider for the API client and one for the
 * application, and on each injectMembers call assigns each provider's current value to the
 * matching loader field.
 */
package cz.drasatia.webkamery.tv.loader;

import android.app.Application;

import cz.drasatia.webkamery.api.ApiClient;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseLoader_MembersInjector implements MembersInjector<BaseLoader> {
  private final Provider<ApiClient> apiClientProvider;

  private final Provider<Application> applicationProvider;

  public BaseLoader_MembersInjector(
      Provider<ApiClient> apiClientProvider, Provider<Application> applicationProvider) {
    // These asserts run only when assertions are enabled, while the null check on instance below
    // runs every time.
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  public static MembersInjector<BaseLoader> create(
      Provider<ApiClient> apiClientProvider, Provider<Application> applicationProvider) {
    return new BaseLoader_MembersInjector(apiClientProvider, applicationProvider);
  }

  @Override
  public void injectMembers(BaseLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiClient = apiClientProvider.get();
    instance.application = applicationProvider.get();
  }
}
