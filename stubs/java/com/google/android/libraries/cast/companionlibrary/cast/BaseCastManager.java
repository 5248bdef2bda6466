// Stand-in for the cast companion library's BaseCastManager (Play services is not here; the
// stand-in is always available).
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;

public abstract class BaseCastManager {
    public static boolean checkGooglePlayServices(Activity activity) {
        // The real check can show an error dialog and return false.
        return true;
    }
}
