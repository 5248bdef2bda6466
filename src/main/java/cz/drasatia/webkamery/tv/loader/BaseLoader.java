/*
 * Holds the API client and application shared by the loaders; the constructor fills both from the
 * app component before any subclass constructor body runs.
 */
package cz.drasatia.webkamery.tv.loader;

import android.app.Application;

import cz.drasatia.webkamery.api.ApiClient;
import cz.drasatia.webkamery.app.WebcamApp;

public class BaseLoader {
    protected ApiClient apiClient;
    protected Application application;

    public BaseLoader(){
        WebcamApp.getAppComponent().inject(this);
    }
}
