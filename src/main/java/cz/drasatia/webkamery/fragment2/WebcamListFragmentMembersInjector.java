package cz.drasatia.webkamery.fragment2;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Fills appComponent and apiClient. loadWebcams depends on apiClient being set before it runs.
 */
public final class WebcamListFragmentMembersInjector implements a.a_2<WebcamListFragment> {
  private final javax.a.a_2<AnalyticsHelper> appProvider;
  private final javax.a.a_2<ApiClient> apiClientProvider;

  public WebcamListFragmentMembersInjector(
      javax.a.a_2<AnalyticsHelper> appProvider, javax.a.a_2<ApiClient> apiClientProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static a.a_2<WebcamListFragment> create(
      javax.a.a_2<AnalyticsHelper> appProvider, javax.a.a_2<ApiClient> apiClientProvider) {
    return new WebcamListFragmentMembersInjector(appProvider, apiClientProvider);
  }

  @Override
  public void a(WebcamListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appComponent = appProvider.b();
    instance.apiClient = apiClientProvider.b();
  }

  /**
   * Sets only apiClient, with no null check on instance, unlike a(...).
   */
  public static void injectApiClient(WebcamListFragment instance, javax.a.a_2<ApiClient> apiClientProvider) {
    instance.apiClient = apiClientProvider.b();
  }
}
