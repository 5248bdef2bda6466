/*
 * Injects the preference store into the image update service. injectMembers fills the field from
 * the provider, and the service constructor triggers it.
 */
package cz.drasatia.webkamery.widget;

import cz.drasatia.webkamery.data.AppPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WidgetUpdateImageService_MembersInjector implements MembersInjector<WidgetUpdateImageService> {
  private final Provider<AppPreferences> storeProvider;

  public WidgetUpdateImageService_MembersInjector(Provider<AppPreferences> storeProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails on first
    // injection.
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  public static MembersInjector<WidgetUpdateImageService> create(
      Provider<AppPreferences> storeProvider) {
    return new WidgetUpdateImageService_MembersInjector(storeProvider);
  }

  @Override
  public void injectMembers(WidgetUpdateImageService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The store must be set before onHandleWork, which saves through it after each successful
    // image load.
    instance.widgetConfigStore = storeProvider.get();
  }
}
