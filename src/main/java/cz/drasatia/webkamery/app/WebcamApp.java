package cz.drasatia.webkamery.app;

import android.content.Context;

import b.a.a.a.c_2;

import com.google.android.gms.analytics.d_2;

import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.di.AppComponent;
import cz.drasatia.webkamery.di.AppModule;
import cz.drasatia.webkamery.di.DaggerAppComponent;
import cz.drasatia.webkamery.di.NetworkModule;

public class WebcamApp extends BaseApplication {
  private static AppComponent appComponent;

  @Override
  public void onCreate() {
    // super.onCreate runs first so BaseApplication has read appId before services start.
    super.onCreate();
    initServices();
  }

  /**
   * Both library setup calls run before the component is built.
   */
  private void initServices() {
    c_2.a(this, new com.crashlytics.android.a_2());
    d_2.a((Context) this).a(this);

    // Until this assignment, getAppComponent returns null.
    appComponent = DaggerAppComponent.builder()
        .a(new AppModule(this))
        .a(new NetworkModule(ApiHelper.API_ENDPOINT, this))
        .a();
  }

  public static AppComponent getAppComponent() {
    return appComponent;
  }
}
