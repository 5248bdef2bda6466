package cz.drasatia.webkamery.di;

import android.app.Application;

import com.google.gson.Gson;

/**
 * provideApp builds a new object on each call, provideRepository hands on the store that the widget
 * provider shares. DaggerAppComponent wraps them in DoubleCheck, so each exists once per component.
 */
public class AppModule {
    public static final String MODULE_NAME = "cz.drasatia.webkamery.di.AppModule";

    Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    Application getApplication() {
        return application;
    }

    /**
     * Uses the application context so the Repository never holds an Activity.
     */
    cz.drasatia.webkamery.data.AppPreferences provideRepository(Gson gson) {
        return cz.drasatia.webkamery.data.AppPreferences.getInstance(application.getApplicationContext(), gson);
    }

    cz.drasatia.webkamery.app.AnalyticsHelper provideApp() {
        return new cz.drasatia.webkamery.app.AnalyticsHelper(application);
    }
}
