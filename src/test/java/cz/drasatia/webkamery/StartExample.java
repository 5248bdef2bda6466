/*
 * Runs the app inside Robolectric as an ordinary JUnit test and picks what to launch from system
 * properties. start applies the location setting, then picks one launch intent and activity class
 * and starts that activity. It lets the main looper and any enqueued jobs run, optionally connects
 * a cast device, and prints the activity, every visible text and a screenshot path. startBackend
 * runs first, so the app talks to WebcamsBackend from its very first request. All device behaviour
 * comes from TestDevice.
 */
package cz.drasatia.webkamery;

import android.app.Activity;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.app.BaseApplication;
import cz.drasatia.webkamery.tv.activity.TVMainActivity;
import cz.drasatia.webkamery.widget.WebcamsWidgetConfigureActivity;
import cz.drasatia.webkamery.widget.WebcamsWidgetProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app the way Android does, with Robolectric as the device (README).
 * -Dstart=main (default) | tv | search:QUERY | webcams://cat/CAT[/CAM] | widget
 * -Dstart.location=LAT,LON (default Prague) | none ; -Dstart.seconds=N (default 8)
 * -Dstart.cast=NAME connects a cast device, as the route chooser would, once the screen has settled
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TestDevice.RecordingJobScheduler.class)
public class StartExample {
    /**
     * Runs once before the test, so ApiHelper's endpoints are redirected before any activity is
     * created.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        System.out.println("backend stand-in at " + TestDevice.startBackend().baseUrl());
    }

    @Test
    public void start() throws Exception {
        String what = System.getProperty("start", "main");
        String location = System.getProperty("start.location", "50.0755,14.4378");
        // Seconds become settling time in milliseconds: the default "8" gives 8000. A value that
        // is not a number makes parseLong throw before anything starts.
        long millis = Long.parseLong(System.getProperty("start.seconds", "8")) * 1000;
        // "none" skips both the permission grant and the fix. Any other value without a comma
        // fails at latLon[1].
        if (!location.equals("none")) {
            String[] latLon = location.split(",");
            TestDevice.grantLocationPermission();
            TestDevice.giveLocation(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        // MainActivity with the launcher intent is the default, and it is kept for any start value
        // that matches none of the branches below.
        Class<? extends Activity> activity = MainActivity.class;
        Intent intent = TestDevice.launcherIntent(MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER);
        if (what.equals("tv")) {
            // The qualifiers are switched before the activity is built, so its resources resolve
            // as on a TV screen.
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-television-xhdpi");
            activity = TVMainActivity.class;
            intent = TestDevice.launcherIntent(activity).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        } else if (what.startsWith("search:")) {
            // Everything after the "search:" prefix becomes the query, so "search:hory" searches
            // for "hory".
            intent = new Intent(Intent.ACTION_SEARCH).setClass(TestDevice.app(), activity)
                    .putExtra(SearchManager.QUERY, what.substring("search:".length()));
        } else if (what.startsWith("webcams:")) {
            // Any value starting with "webcams:" is parsed whole as the intent's data URI and sent
            // to MainActivity.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(what)).setClass(TestDevice.app(), activity);
        } else if (what.equals("widget")) {
            activity = WebcamsWidgetConfigureActivity.class;
            int widgetId = 1;
            // The id is bound to WebcamsWidgetProvider first, so that AppWidgetManager knows which
            // provider owns the id passed in the extra.
            shadowOf(AppWidgetManager.getInstance(TestDevice.app())).bindAppWidgetId(widgetId,
                    new ComponentName(TestDevice.app(), WebcamsWidgetProvider.class));
            intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(TestDevice.app(), activity)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        Activity shown = Robolectric.buildActivity(activity, intent).setup().visible().get();
        // Jobs run only after the screen has had its time, so work enqueued during start-up is
        // delivered in one batch.
        TestDevice.settle(null, millis);
        TestDevice.runEnqueuedWork();
        if (System.getProperty("start.cast") != null) {
            // Connecting after settling means the screen already open decides what the cast
            // manager reports. With no media, the line prints "nothing".
            VideoCastManager cast = BaseApplication.getInstance(shown);
            cast.connectDevice(System.getProperty("start.cast"));
            System.out.println("cast: " + (cast.getRemoteMediaInformation() == null ? "nothing" : cast.getRemoteMediaInformation().getContentId()));
        }
        // One more second lets the screen react to the jobs and to the cast connection before its
        // texts are read.
        TestDevice.settle(null, 1000);
        System.out.println("activity shown: " + shown.getClass().getName());
        for (String text : TestDevice.visibleTexts(shown.getWindow().getDecorView())) {
            System.out.println("  text: " + text);
        }
        System.out.println("screenshot: " + TestDevice.screenshot(shown, "start-" + what.replaceAll("[^A-Za-z0-9]+", "_")).getAbsolutePath());
    }
}
