/*
 * Loads font files from assets into Typefaces, keeps them in a static map of soft references keyed
 * by asset name, and applies them to views. applyTypeface goes through getTypeface, so repeated
 * calls for one font reuse the cached Typeface until the garbage collector reclaims it.
 */
package cz.drasatia.webkamery.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class FontCache {

    private static final HashMap<String, SoftReference<Typeface>> typefaceCache = new HashMap<>();

    /**
     * get custom font from cache and set it to view, if TextView or Button
     */
    public static boolean applyTypeface(View view, Context context, String assetFile) {
        // A null or empty asset name returns false without touching the cache.
        if (TextUtils.isEmpty(assetFile)) return false;
        try {
            Typeface typeface = FontCache.getTypeface(context, assetFile);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else {
                ((Button) view).setTypeface(typeface);
            }
            return true;
        } catch (Exception e) {
            Log.w("FontCache", "Could not get typeface: " + assetFile);
            return false;
        }
    }


    /**
     * returns a Typeface object by a given font asset file name, stores Typeface in cache
     *
     * @return Typeface
     */
    public static Typeface getTypeface(Context context, String assetFile) {
        // The lock covers both the lookup and the load, so two threads asking for the same
        // uncached font load it only once.
        synchronized (typefaceCache) {
            if (typefaceCache.get(assetFile) != null) {
                SoftReference<Typeface> reference = typefaceCache.get(assetFile);
                if (reference.get() != null) {
                    return reference.get();
                }
            }
            // Reached on a first request or after the soft reference was cleared; the new Typeface
            // replaces the stale entry.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetFile);
            typefaceCache.put(assetFile, new SoftReference<>(typeface));
            return typeface;
        }
    }
}
