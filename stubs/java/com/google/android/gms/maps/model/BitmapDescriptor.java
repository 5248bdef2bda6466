// Stand-in for Google Maps' BitmapDescriptor (Play services not available here): a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in only: what the map surface draws. */
    public Drawable toDrawable(Resources res) {
        return bitmap != null ? new BitmapDrawable(res, bitmap) : res.getDrawable(resourceId, null);
    }
}
