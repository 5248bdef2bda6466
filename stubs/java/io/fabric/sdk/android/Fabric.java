// Stand-in for Fabric (a server that can't be had here): logs the kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Only logs each kit's class name, while the real Fabric also starts the kits.
 */
public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i("Fabric", "kit " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
