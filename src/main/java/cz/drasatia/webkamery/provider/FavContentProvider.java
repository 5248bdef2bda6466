/*
 * Serves favourite webcams from one SQLite table through a content URI that has a collection path
 * and a single-row path ending in the row's _id. Each call matches the URI, gets the table from
 * getTableName, narrows the selection to that _id for single-row URIs, runs the SQL and reports
 * the change through notifyUriChanged. The nested helper creates the table on first open and drops
 * and recreates it on upgrade. Change notices go to the content resolver at once or, while the
 * static deferNotify flag is set, into a queue shared by every instance of the class.
 */
package cz.drasatia.webkamery.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.LinkedList;

public class FavContentProvider extends ContentProvider {

    public static final String AUTHORITY = "cz.drasatia.webkamery.provider.FavContentProvider";
    public static final String PATH = "favitem";
    public static final String PATH_SINGLE = PATH + "/#";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH);
    private static final UriMatcher URI_MATCHER;
    private FavDbHelper dbHelper;
    // used for the UriMatcher
    private static final int FAVITEMS = 3;
    private static final int FAVITEM_ID = 4;
    /**
     * Static, so this flag and both pending collections are shared by every instance of the
     * provider in the process.
     */
    private static boolean deferNotify = false;
    private static LinkedList<Uri> pendingUris = new LinkedList<Uri>();
    /**
     * pendingUris keeps the order of queued URIs, while this set makes the duplicate check cheap;
     * both are changed only while holding this set's lock.
     */
    private static HashSet<Uri> pendingUriSet = new HashSet<Uri>();

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, PATH, FAVITEMS);
        URI_MATCHER.addURI(AUTHORITY, PATH_SINGLE, FAVITEM_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new FavDbHelper(getContext(), FavDbHelper.DB_NAME, null, FavDbHelper.DB_VERSION);
        return true;
    }

    private String getTableName(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case FAVITEMS:
            case FAVITEM_ID:
                return FavDbHelper.TABLE_FAVITEMS;
        }
        return null;
    }

    /**
     * Single-row URIs also map to CONTENT_URI, so insert builds item URIs from the collection
     * path.
     */
    private Uri getBaseUri(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case FAVITEMS:
            case FAVITEM_ID:
                return CONTENT_URI;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            // Falls back to a read-only handle when the database cannot be opened for writing,
            // which is enough for a query.
            db = dbHelper.getReadableDatabase();
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        if (URI_MATCHER.match(uri) == FAVITEM_ID) {
            // Segment 0 is "favitem" and segment 1 is the id. The matcher lets only digits
            // through, and the builder ANDs this clause with the caller's selection.
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
        }
        qb.setTables(getTableName(uri));

        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);

        // Cursors watch their URI and its descendants, so a query on CONTENT_URI also hears
        // inserts notified on favitem/<id>.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case FAVITEMS:
                return "vnd.android.cursor.dir/vnd.com.drasatia.webkamery.favitem";
            case FAVITEM_ID:
                return "vnd.android.cursor.item/vnd.com.drasatia.webkamery.favitem";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rows;

        if (URI_MATCHER.match(uri) == FAVITEM_ID) {
            String segment = uri.getPathSegments().get(1);
            // Example: favitem/7 with selection "Id=3" becomes "_id=7 AND (Id=3)"; with no
            // selection it is just "_id=7".
            selection = "_id=" + segment
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                    + selection + ')' : "");
        }

        // To return the number of deleted items, you must specify a where
        // clause. To delete all rows and return a value, pass in "1".
        if (selection == null) {
            selection = "1";
        }

        rows = db.delete(getTableName(uri), selection, selectionArgs);

        // Notifies even when no row matched and rows is 0.
        notifyUriChanged(uri);

        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // With CONFLICT_IGNORE, a row whose Id or Url is already stored is skipped and -1 comes
        // back, so the method returns null and sends no notice.
        long rowID = db.insertWithOnConflict(getTableName(uri), null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (rowID > -1) {
            Uri retUri = ContentUris.withAppendedId(getBaseUri(uri), rowID);
            notifyUriChanged(retUri);
            return retUri;
        }

        return null;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {

            case FAVITEMS:
                // All rows commit together; an exception before setTransactionSuccessful rolls
                // back every insert of the batch.
                db.beginTransaction();
                int count = 0;
                try {
                    for (int i = 0; i < values.length; i++) {
                        // -1 is a row refused for a repeated Id or Url; it is not counted.
                        if (db.insert(FavDbHelper.TABLE_FAVITEMS, null, values[i]) > -1) count++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // One notice on the collection URI covers the whole batch, and none is sent when
                // nothing was added.
                if (count > 0) {
                    notifyUriChanged(uri);
                }
                return count;

            default:
                throw new UnsupportedOperationException("unsupported uri: "
                        + uri);
        }
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (URI_MATCHER.match(uri) == FAVITEM_ID) {
            String segment = uri.getPathSegments().get(1);
            selection = "_id=" + segment
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                    + selection + ')' : "");
        }

        String table = getTableName(uri);
        // A null selection updates every row of the table, and the notice below is sent whether or
        // not any row changed.
        int rows = db.update(table, values, selection, selectionArgs);

        notifyUriChanged(uri);

        return rows;
    }

    private static class FavDbHelper extends SQLiteOpenHelper {

        public static final String TABLE_FAVITEMS = "FAVITEM";

        public static final String DB_NAME = "favitems.db";
        /**
         * Raising this number runs onUpgrade on the next open, which deletes every stored
         * favourite.
         */
        public static final int DB_VERSION = 4;

        public FavDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * The unique Id and Url columns are what make insert and bulkInsert refuse a webcam that
         * is already saved. Autoincrement on _id keeps the ids of removed rows from being reused.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // The SQLite query string to create the FAVITEM table
            final String INITIALIZE_TABLES = "create table " + TABLE_FAVITEMS + " (_id integer primary key autoincrement, "
                    + FavColumns.LAT + " real, "
                    + FavColumns.LON + " real, "
                    + FavColumns.DISTANCE + " real, "
                    + FavColumns.ID + " integer unique, "
                    + FavColumns.NAME + " text, "
                    + FavColumns.DESCRIPTION + " text, "
                    + FavColumns.COPYRIGHT + " text, "
                    + FavColumns.URL + " text unique, "
                    + FavColumns.THUMB_URL + " text, "
                    + FavColumns.CATEGORY_ID + " integer, "
                    + FavColumns.UPDATE_TIME + " integer, "
                    + FavColumns.CATEGORY_NAME + " text" + "); ";

            sqLiteDatabase.execSQL(INITIALIZE_TABLES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Log.w(FavContentProvider.class.getSimpleName(),
                    "Upgrading from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            // The drop comes first because onCreate issues a plain create table, which fails when
            // the table exists.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVITEMS + ";");
            onCreate(sqLiteDatabase);
        }
    }

    private void notifyUriChanged(Uri uri) {
        if (deferNotify) {
            // Queue the uri once, moving it to the end, instead of
            // notifying right away.
            synchronized (pendingUriSet) {
                if (pendingUriSet.contains(uri)) {
                    // Example: with queue [A, B], a new notice for A leaves [B, A], and a first
                    // notice for C then leaves [B, A, C].
                    pendingUris.remove(uri);
                }
                pendingUris.add(uri);
                pendingUriSet.add(uri);
            }
        } else {
            // A null observer means none is skipped, so every observer on this URI, or on an
            // ancestor that watches descendants, is told.
            getContext().getContentResolver().
                    notifyChange(uri, null);
        }
    }

}
