/*
 * Injects the widget configuration screen's two fields, the preference store and the analytics
 * helper. Each field is filled from its own Provider when injectMembers is called.
 */
package cz.drasatia.webkamery.widget;

import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.data.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WebcamsWidgetConfigureActivity_MembersInjector implements MembersInjector<WebcamsWidgetConfigureActivity> {
  private final Provider<AppPreferences> storeProvider;

  private final Provider<AnalyticsHelper> analyticsProvider;

  public WebcamsWidgetConfigureActivity_MembersInjector(
      Provider<AppPreferences> storeProvider, Provider<AnalyticsHelper> analyticsProvider) {
    // These asserts only run when assertions are enabled. Otherwise a null provider fails later,
    // in injectMembers.
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  public static MembersInjector<WebcamsWidgetConfigureActivity> create(
      Provider<AppPreferences> storeProvider, Provider<AnalyticsHelper> analyticsProvider) {
    return new WebcamsWidgetConfigureActivity_MembersInjector(storeProvider, analyticsProvider);
  }

  @Override
  public void injectMembers(WebcamsWidgetConfigureActivity instance) {
    // A null instance gets an explicit message rather than a bare dereference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection asks the provider again, so whether instances are shared depends on how the
    // providers are bound.
    instance.widgetConfigStore = storeProvider.get();
    instance.analytics = analyticsProvider.get();
  }
}
