// Stand-in for Google Analytics' Tracker (Play services, not available here): logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new LinkedHashMap<>();

    Tracker(int configResId) {
        params.put("config", String.valueOf(configResId));
    }

    public void enableExceptionReporting(boolean enable) {
        params.put("exceptionReporting", String.valueOf(enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        params.put("autoActivityTracking", String.valueOf(enable));
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    /**
     * Only logs the merged parameters; the real tracker dispatches the hit to Analytics.
     */
    public void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<>(params);
        all.putAll(hit);
        Log.i("GAv4", "hit " + all);
    }
}
