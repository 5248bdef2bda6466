/*
 * Adds to the base application's startup: it starts Crashlytics through Fabric, turns on Google
 * Analytics activity reports, and builds the app-wide dependency component from an app module and
 * a network module aimed at the API endpoint. getAppComponent returns null until onCreate has run.
 */
package cz.drasatia.webkamery.app;

import io.fabric.sdk.android.Fabric;

import com.google.android.gms.analytics.GoogleAnalytics;

import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.di.AppComponent;
import cz.drasatia.webkamery.di.AppModule;
import cz.drasatia.webkamery.di.DaggerAppComponent;
import cz.drasatia.webkamery.di.NetworkModule;

public class WebcamApp extends BaseApplication {
  private static AppComponent appComponent;

  @Override
  public void onCreate() {
    super.onCreate();
    initServices();
  }

  private void initServices() {
    Fabric.with(this, new com.crashlytics.android.Crashlytics());
    GoogleAnalytics.getInstance(this).enableAutoActivityReports(this);

    // The component is kept in a static field so that code without a reference to the application
    // can reach it through getAppComponent.
    appComponent = DaggerAppComponent.builder()
        .appModule(new AppModule(this))
        .networkModule(new NetworkModule(ApiHelper.API_ENDPOINT, this))
        .build();
  }

  public static AppComponent getAppComponent() {
    return appComponent;
  }
}
