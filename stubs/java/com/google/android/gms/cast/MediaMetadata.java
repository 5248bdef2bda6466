// Stand-in for Google Cast's MediaMetadata (Play services, not available here).
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {
    private final Bundle values = new Bundle();

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }
}
