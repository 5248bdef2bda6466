package cz.drasatia.webkamery.activity;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Copies one value from each provider into MainActivity fields each time a(...) runs.
 */
public final class MainActivityMembersInjector implements a.a_2<MainActivity> {
  private final javax.a.a_2<AnalyticsHelper> analyticsProvider;
  private final javax.a.a_2<ApiClient> apiClientProvider;

  public MainActivityMembersInjector(
      javax.a.a_2<AnalyticsHelper> analyticsProvider,
      javax.a.a_2<ApiClient> apiClientProvider) {
    // Asserts only run when enabled; otherwise null providers are stored and fail later at
    // injection.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static a.a_2<MainActivity> create(
      javax.a.a_2<AnalyticsHelper> analyticsProvider,
      javax.a.a_2<ApiClient> apiClientProvider) {
    return new MainActivityMembersInjector(analyticsProvider, apiClientProvider);
  }

  // injects the provided dependencies into the activity
  @Override
  public void a(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field named appComponent receives the AnalyticsHelper from analyticsProvider.
    instance.appComponent = analyticsProvider.b();
    instance.apiClient = apiClientProvider.b();
  }
}
