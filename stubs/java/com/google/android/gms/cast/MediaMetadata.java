// Stand-in for Google Cast's MediaMetadata (Play services, not available here).
package com.google.android.gms.cast;

public class MediaMetadata {
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    public MediaMetadata(int mediaType) {
    }

    /**
     * Ignored here; the real method stores the value.
     */
    public void putString(String key, String value) {
    }
}
