/*
 * Dagger members injector for CategoryFragment, built through create or the constructor from an
 * analytics provider and an API client provider. Each injectMembers call rejects a null target
 * with NullPointerException. It then passes the analytics provider and the API client provider, in
 * that order, to the injector helpers of the parent fragment types.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.fragment2.ImmersiveFragmentMembersInjector;
import cz.drasatia.webkamery.fragment2.WebcamListFragmentMembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CategoryFragmentInjector implements MembersInjector<CategoryFragment> {
  private final Provider<AnalyticsHelper> analyticsProvider;

  private final Provider<ApiClient> apiClientProvider;

  public CategoryFragmentInjector(
      Provider<AnalyticsHelper> analyticsProvider, Provider<ApiClient> apiClientProvider) {
    // Checked only when assertions are enabled, so with them off a null provider is kept as is.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static MembersInjector<CategoryFragment> create(
      Provider<AnalyticsHelper> analyticsProvider, Provider<ApiClient> apiClientProvider) {
    return new CategoryFragmentInjector(analyticsProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(CategoryFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ImmersiveFragmentMembersInjector.injectApp(instance, analyticsProvider);
    WebcamListFragmentMembersInjector.injectApiClient(instance, apiClientProvider);
  }
}
