// Stand-in for Google Analytics' GoogleAnalytics (Play services, not available here): hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Only logs; the real method hooks activity lifecycles to report screens.
     */
    public void enableAutoActivityReports(Application application) {
        Log.i("GAv4", "auto activity reports enabled");
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
