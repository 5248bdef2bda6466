package cz.drasatia.webkamery.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.a.m;
import com.crashlytics.android.a.n;
import com.google.android.gms.analytics.d_2;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.h;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.drasatia.webkamery.R;

/**
 * Each public log call goes to three sinks in turn: the tracker, FirebaseAnalytics and
 * crashlytics.
 */
public class AnalyticsHelper {
    private Application application;
    private com.crashlytics.android.a.b_2 crashlytics;
    private FirebaseAnalytics firebaseAnalytics;
    private h tracker;

    public AnalyticsHelper(Application application) {
        this.application = application;
        init();
    }

    /**
     * Synchronized lazy creation builds the tracker once. init calls this from the constructor, so
     * the field is set afterwards.
     */
    synchronized private h getTracker() {
        if (tracker == null) {
            d_2 analytics = d_2.a((Context) application);
            tracker = analytics.a(R.xml.global_tracker);
            tracker.c(true);
            tracker.b(true);
        }
        return tracker;
    }

    private void init() {
        getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        crashlytics = com.crashlytics.android.a.b_2.c();
    }

    private void trackGaEvent(String action, String category, String label) {
        Log.i("AnalyticsHelper", "logging event action: " + action + " category: " + category + " label: " + label);
        // Reads the field directly and relies on init having created the tracker.
        h t = tracker;
        e.a_2 event = new e.a_2();
        event.b(action).a(category);
        // A null label is left off the event.
        if (label != null) event.c(label);
        t.a(event.a());
    }

    private void trackGaEvent(String action, String category) {
        trackGaEvent(action, category, null);
    }

    private void trackGaScreen(String screen) {
        Log.i("AnalyticsHelper", "logging GA screenName: " + screen);
        h t = tracker;
        // The screen name is set on the tracker before the hit is sent, so the hit carries it.
        t.a(screen);
        t.a(new e.d_2().a());
    }

    private void logSelectContent(String itemName) {
        Bundle bundle = new Bundle();
        // The screen name is logged under select_content as item_name.
        bundle.putString("item_name", itemName);
        firebaseAnalytics.a("select_content", bundle);
    }

    private void logViewItem(String action, String category, String label) {
        Bundle bundle = new Bundle();
        // Each key is added only when its value is non-null. action maps to item_id, category to
        // item_category, label to item_name.
        if (action != null) bundle.putString("item_id", action);
        if (category != null) bundle.putString("item_category", category);
        if (label != null) bundle.putString("item_name", label);
        firebaseAnalytics.a("view_item", bundle);
    }

    private void logViewItem(String action, String category) {
        logViewItem(action, category, null);
    }

    private void logCrashlyticsEvent(String action, String category, String label) {
        // Parts are joined with spaces, e.g. "open", "cams", "x" gives "open cams x". A null
        // action becomes the text "null".
        if (category != null) action = action + " " + category;
        if (label != null) action = action + " " + label;
        crashlytics.a(new n(action));
    }

    private void logCrashlyticsEvent(String action, String category) {
        logCrashlyticsEvent(action, category, null);
    }

    private void logCrashlyticsScreen(String screen) {
        crashlytics.a(new m().a(screen));
    }

    /**
     * Sinks run in order. An exception in one skips the ones after it.
     */
    public void logEvent(String action, String category, String label) {
        trackGaEvent(action, category, label);
        logViewItem(action, category, label);
        logCrashlyticsEvent(action, category, label);
    }

    /**
     * Same as the three-argument form with no label.
     */
    public void logEvent(String action, String category) {
        trackGaEvent(action, category);
        logViewItem(action, category);
        logCrashlyticsEvent(action, category);
    }

    public void logScreen(String screen) {
        trackGaScreen(screen);
        logSelectContent(screen);
        logCrashlyticsScreen(screen);
    }
}
