/*
 * Injects the Gson instance that the widget provider uses to open its preference store. The
 * provider is called anew on each injectMembers.
 */
package cz.drasatia.webkamery.widget;

import com.google.gson.Gson;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WebcamsWidgetProvider_MembersInjector implements MembersInjector<WebcamsWidgetProvider> {
  private final Provider<Gson> gsonProvider;

  public WebcamsWidgetProvider_MembersInjector(Provider<Gson> gsonProvider) {
    // Checked only when assertions are enabled.
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<WebcamsWidgetProvider> create(Provider<Gson> gsonProvider) {
    return new WebcamsWidgetProvider_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(WebcamsWidgetProvider instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider constructor calls injection, so gson is set before onUpdate or onDeleted runs.
    instance.gson = gsonProvider.get();
  }
}
