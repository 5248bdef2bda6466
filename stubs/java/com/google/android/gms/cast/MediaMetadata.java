// Stand-in for Google Cast's MediaMetadata (Play services, not available here).
package com.google.android.gms.cast;

public class MediaMetadata {
    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
    }
}
