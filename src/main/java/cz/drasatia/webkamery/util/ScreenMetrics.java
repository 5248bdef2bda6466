/*
 * Reads the pixel width or height of the activity's default display. Each call fills a fresh
 * DisplayMetrics, so the value reflects the display at that moment.
 */
package cz.drasatia.webkamery.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
