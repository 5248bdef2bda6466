/*
 * Fills the analytics and apiClient fields of a MainActivity from two providers handed to the
 * constructor, and create is a static factory for that same constructor. Each injectMembers call
 * asks both providers again, so whether an activity receives shared or new objects is decided by
 * the providers, not by this class.
 */
package cz.drasatia.webkamery.activity;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;

/**
 * Copies one value from each provider into MainActivity fields each time injectMembers runs.
 */
public final class MainActivityMembersInjector implements dagger.MembersInjector<MainActivity> {
  private final javax.inject.Provider<AnalyticsHelper> analyticsProvider;
  private final javax.inject.Provider<ApiClient> apiClientProvider;

  public MainActivityMembersInjector(
      javax.inject.Provider<AnalyticsHelper> analyticsProvider,
      javax.inject.Provider<ApiClient> apiClientProvider) {
    // These asserts check for null only when the JVM runs with assertions enabled; otherwise a
    // null provider is stored and first noticed when injectMembers calls get() on it.
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
  }

  public static dagger.MembersInjector<MainActivity> create(
      javax.inject.Provider<AnalyticsHelper> analyticsProvider,
      javax.inject.Provider<ApiClient> apiClientProvider) {
    return new MainActivityMembersInjector(analyticsProvider, apiClientProvider);
  }

  // injects the provided dependencies into the activity
  @Override
  public void injectMembers(MainActivity instance) {
    // A null activity is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.analytics = analyticsProvider.get();
    instance.apiClient = apiClientProvider.get();
  }
}
