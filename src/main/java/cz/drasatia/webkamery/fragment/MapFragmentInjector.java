/*
 * Dagger members injector for MapFragment that sets its two injected fields directly, which works
 * because they are package-private in the same package. Each injectMembers call rejects null with
 * NullPointerException, then calls get on each provider, the API client first and then analytics.
 */
package cz.drasatia.webkamery.fragment;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.AnalyticsHelper;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class MapFragmentInjector implements MembersInjector<MapFragment> {
  private final Provider<ApiClient> apiClientProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  public MapFragmentInjector(
      Provider<ApiClient> apiClientProvider, Provider<AnalyticsHelper> analyticsProvider) {
    // Only checked when assertions are enabled.
    assert apiClientProvider != null;
    this.apiClientProvider = apiClientProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<MapFragment> create(
      Provider<ApiClient> apiClientProvider, Provider<AnalyticsHelper> analyticsProvider) {
    return new MapFragmentInjector(apiClientProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(MapFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiClient = apiClientProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
