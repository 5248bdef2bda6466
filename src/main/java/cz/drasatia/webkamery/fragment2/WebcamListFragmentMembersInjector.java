/*
 * Dagger members injector for WebcamListFragment that copies one value from each of its two
 * providers into the fragment on every injectMembers call.
 */
package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Fills analytics and apiClient. loadWebcams depends on apiClient being set before it runs.
 */
public final class WebcamListFragmentMembersInjector implements dagger.MembersInjector<WebcamListFragment> {
  private final javax.inject.Provider<AnalyticsHelper> appProvider;
  private final javax.inject.Provider<ApiClient> apiClientProvider;

  public WebcamListFragmentMembersInjector(
      javax.inject.Provider<AnalyticsHelper> appProvider, javax.inject.Provider<ApiClient> apiClientProvider) {
    // Both asserts run only with assertions enabled; a null provider otherwise fails later at
    // get().
    assert appProvider != null;
    this.appProvider = appProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static dagger.MembersInjector<WebcamListFragment> create(
      javax.inject.Provider<AnalyticsHelper> appProvider, javax.inject.Provider<ApiClient> apiClientProvider) {
    return new WebcamListFragmentMembersInjector(appProvider, apiClientProvider);
  }

  @Override
  public void injectMembers(WebcamListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // analytics is assigned before apiClient, so if apiClientProvider.get() throws, analytics has
    // already been replaced.
    instance.analytics = appProvider.get();
    instance.apiClient = apiClientProvider.get();
  }

  /**
   * Sets only apiClient, with no null check on instance, unlike injectMembers.
   */
  public static void injectApiClient(WebcamListFragment instance, javax.inject.Provider<ApiClient> apiClientProvider) {
    // Leaves analytics untouched; a null instance throws NullPointerException on the field access.
    instance.apiClient = apiClientProvider.get();
  }
}
