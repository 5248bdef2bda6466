/*
 * Hands a latitude and longitude to whatever app handles geo: URIs, and logs instead of failing
 * when no such app exists.
 */
package cz.drasatia.webkamery.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class MapLauncher {

    /**
     * Opens a map app at the point through a geo: URI.
     */
    public static void showOnMap(Context context, double lat, double lon) {
        // String concatenation formats each double with Double.toString, so the decimal separator
        // is always a dot, whatever the locale.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("MapLauncher", "Cannot find activity for map", e);
        }
    }
}
