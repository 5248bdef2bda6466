/*
 * Sends each app event or screen view to three analytics back ends at once: Google Analytics
 * through a Tracker, Firebase Analytics, and Crashlytics Answers. The constructor sets up all
 * three clients, so the private senders assume their fields are non-null. The public logEvent and
 * logScreen call one sender per back end, and each sender maps action, category and label onto
 * that back end's own fields.
 */
package cz.drasatia.webkamery.app;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import cz.drasatia.webkamery.R;

public class AnalyticsHelper {
    private Application application;
    private com.crashlytics.android.answers.Answers crashlytics;
    private FirebaseAnalytics firebaseAnalytics;
    private Tracker tracker;

    public AnalyticsHelper(Application application) {
        this.application = application;
        init();
    }

    /**
     * Creates the tracker on first use from the global_tracker XML configuration and turns on
     * exception reporting and automatic activity tracking. The method is synchronized so that two
     * first calls at the same time still build only one tracker.
     */
    synchronized private Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
        }
        return tracker;
    }

    private void init() {
        // The return value is ignored because getTracker stores the tracker in the field that
        // trackGaEvent and trackGaScreen read directly.
        getTracker();
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        crashlytics = com.crashlytics.android.answers.Answers.getInstance();
    }

    private void trackGaEvent(String action, String category, String label) {
        Log.i("AnalyticsHelper", "logging event action: " + action + " category: " + category + " label: " + label);
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
        event.setAction(action).setCategory(category);
        // A null label is left out of the hit instead of being sent as text.
        if (label != null) event.setLabel(label);
        tracker.send(event.build());
    }

    private void trackGaEvent(String action, String category) {
        trackGaEvent(action, category, null);
    }

    private void trackGaScreen(String screen) {
        Log.i("AnalyticsHelper", "logging GA screenName: " + screen);
        // The screen name stays set on the shared tracker, so later hits from this tracker also
        // carry it, not only this screen view.
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void logSelectContent(String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", itemName);
        firebaseAnalytics.logEvent("select_content", bundle);
    }

    /**
     * Action, category and label become Firebase's item_id, item_category and item_name
     * parameters, and null values are left out of the bundle.
     */
    private void logViewItem(String action, String category, String label) {
        Bundle bundle = new Bundle();
        if (action != null) bundle.putString("item_id", action);
        if (category != null) bundle.putString("item_category", category);
        if (label != null) bundle.putString("item_name", label);
        firebaseAnalytics.logEvent("view_item", bundle);
    }

    private void logViewItem(String action, String category) {
        logViewItem(action, category, null);
    }

    private void logCrashlyticsEvent(String action, String category, String label) {
        // Answers takes a single event name, so category and label are appended with spaces:
        // action "open", category "cats" and label "5" become the event "open cats 5".
        if (category != null) action = action + " " + category;
        if (label != null) action = action + " " + label;
        crashlytics.logCustom(new CustomEvent(action));
    }

    private void logCrashlyticsEvent(String action, String category) {
        logCrashlyticsEvent(action, category, null);
    }

    private void logCrashlyticsScreen(String screen) {
        crashlytics.logContentView(new ContentViewEvent().putContentName(screen));
    }

    public void logEvent(String action, String category, String label) {
        trackGaEvent(action, category, label);
        logViewItem(action, category, label);
        logCrashlyticsEvent(action, category, label);
    }

    public void logEvent(String action, String category) {
        trackGaEvent(action, category);
        logViewItem(action, category);
        logCrashlyticsEvent(action, category);
    }

    public void logScreen(String screen) {
        trackGaScreen(screen);
        // Firebase receives the screen as a select_content event whose item_name is the screen
        // name.
        logSelectContent(screen);
        logCrashlyticsScreen(screen);
    }
}
