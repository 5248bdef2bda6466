/*
 * Converts Webcam objects to favourite rows and wraps the favourites provider's insert, delete and
 * query calls on the content resolver. Insert stamps the save time, and delete matches on the
 * webcam Id column.
 */
package cz.drasatia.webkamery.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cz.drasatia.webkamery.api.model.Webcam;

public class FavRepository {

    /**
     * Returns the new row's URI, or null when a favourite with the same Id or Url is already
     * stored.
     */
    public static Uri insertFavorite(Webcam item, Context mContext) {
        ContentValues cv = toContentValues(item);
        cv.put(FavColumns.UPDATE_TIME, System.currentTimeMillis());
        return mContext.getContentResolver().insert(FavContentProvider.CONTENT_URI, cv);
    }

    private static ContentValues toContentValues(Webcam item) {
        ContentValues cv = new ContentValues();
        cv.put(FavColumns.LAT, item.lat);
        cv.put(FavColumns.LON, item.lon);
        cv.put(FavColumns.ID, item.id);
        // Changes the caller's Webcam in place, e.g. "A &amp; B" becomes "A & B". Only this entity
        // is unescaped. name and category must be non-null.
        item.name = item.name.replace("&amp;", "&");
        cv.put(FavColumns.NAME, item.name);
        cv.put(FavColumns.DESCRIPTION, item.description);
        cv.put(FavColumns.COPYRIGHT, item.copyright);
        cv.put(FavColumns.URL, item.url);
        cv.put(FavColumns.THUMB_URL, item.thumb_url);
        cv.put(FavColumns.CATEGORY_ID, item.category.category_id);
        cv.put(FavColumns.CATEGORY_NAME, item.category.name);
        cv.put(FavColumns.DISTANCE, item.distance);
        cv.put(FavColumns.UPDATE_TIME, System.currentTimeMillis());
        return cv;
    }

    public static int deleteFavorite(long id, Context mContext) {
        // Matches the webcam's own Id column, not the provider's _id key.
        String where = FavColumns.ID + "=" + id;
        return mContext.getContentResolver().delete(FavContentProvider.CONTENT_URI, where, null);
    }

    /**
     * No sort order is given, so row order is left to SQLite. A null context yields a null cursor
     * instead of throwing, and the caller must close the returned cursor.
     */
    public static Cursor queryFavorites(Context context) {
        if(context == null){
            return null;
        }
        return context.getContentResolver().query(FavContentProvider.CONTENT_URI,
            FavColumns.PROJECTION, null, null, null);
    }
}
