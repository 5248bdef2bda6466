/*
 * Calls FavContentProvider through the application's ContentResolver and checks its results and
 * change notifications. A ContentObserver on the collection URI counts notifications in changes.
 * The first test runs one sequence of inserts, queries, updates, deletes and a bulk insert, where
 * each step depends on the rows the earlier ones left. The second checks MIME types and that an
 * unknown URI is refused by every operation.
 */
package cz.drasatia.webkamery.provider;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import cz.drasatia.webkamery.TestDevice;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FavContentProvider as the platform calls it, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class FavContentProviderTest {
    private final ContentResolver resolver = TestDevice.app().getContentResolver();
    private final Uri all = FavContentProvider.CONTENT_URI;
    /**
     * Counted by the observer registered in the first test.
     */
    private int changes;

    @BeforeClass
    public static void device() throws Exception {
        TestDevice.startBackend(); // gives the manifest's receivers their component
    }

    private static ContentValues fav(int id, String url) {
        ContentValues v = new ContentValues();
        v.put(FavColumns.ID, id);
        v.put(FavColumns.URL, url);
        return v;
    }

    private int count(Uri uri, String selection, String... args) {
        // The cursor is closed by try-with-resources once its count has been read.
        try (Cursor c = resolver.query(uri, FavColumns.PROJECTION, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertQueryUpdateDeleteBulkInsert() {
        // With descendants included, changes made through item URIs are counted too.
        resolver.registerContentObserver(all, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes++;
            }
        });
        Uri first = resolver.insert(all, fav(101, "u101"));
        // The first row's URI is the collection URI with id 1 appended.
        assertEquals(ContentUris.withAppendedId(all, 1), first);
        assertEquals(1, changes);
        // A repeated Id or a repeated Url is refused: insert returns null and, as the next check
        // shows, no notification is sent.
        assertNull(resolver.insert(all, fav(101, "other")));
        assertNull(resolver.insert(all, fav(102, "u101")));
        assertEquals(1, changes);
        Uri second = resolver.insert(all, fav(102, "u102"));
        assertEquals(2, count(all, null));
        assertEquals(1, count(second, null));
        // The selection alone matches every row, but the id in the item URI still limits the
        // result to one.
        assertEquals(1, count(second, "Url = ? OR 1", "u101"));

        ContentValues name = new ContentValues();
        name.put(FavColumns.NAME, "renamed");
        // The item URI points at row 102, and the selection asks for Id 101, so no row matches.
        assertEquals(0, resolver.update(second, name, "Id = ?", new String[]{"101"}));
        assertEquals(1, resolver.update(second, name, null, null));
        assertEquals(1, count(all, "Name = ?", "renamed"));

        // Same rule for delete: the id in the URI and the selection must both match.
        assertEquals(0, resolver.delete(first, "Id = 102", null));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(2, resolver.bulkInsert(all, new ContentValues[]{fav(103, "u103"), fav(104, "u104")}));
        // Rows 102, 103 and 104 remain.
        assertEquals(3, resolver.delete(all, null, null));
        assertEquals(0, count(all, null));
        // The total after the whole sequence; the two refused inserts added nothing.
        assertEquals(8, changes);
    }

    @Test
    public void typesAndUnknownUris() {
        Uri one = ContentUris.withAppendedId(all, 7);
        // The collection URI has a dir type and an item URI has an item type.
        assertEquals("vnd.android.cursor.dir/vnd.com.drasatia.webkamery.favitem", resolver.getType(all));
        assertEquals("vnd.android.cursor.item/vnd.com.drasatia.webkamery.favitem", resolver.getType(one));
        Uri other = Uri.withAppendedPath(all, "abc"); // "#" takes digits only
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
        // Bulk insert is accepted only on the collection URI.
        assertThrows(UnsupportedOperationException.class, () -> resolver.bulkInsert(one, new ContentValues[]{fav(1, "u")}));
        // RuntimeException covers whatever the provider throws for an unmatched URI.
        assertThrows(RuntimeException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(RuntimeException.class, () -> resolver.insert(other, fav(1, "u")));
        assertThrows(RuntimeException.class, () -> resolver.update(other, fav(1, "u"), null, null));
        assertThrows(RuntimeException.class, () -> resolver.delete(other, null, null));
    }
}
