/*
 * Tests the photo carousel and favourites, reached from MainActivity's Around me grid at a Prague
 * position. start builds the activity, stores it in the static main that the other helpers read,
 * and waits for the grid; tapCard opens a card's carousel and stores its ViewPager in pager. So
 * start must come before tapCard, and tapCard before any helper that uses pager. Menu items are
 * run through the action bar's Toolbar menu and the main looper is then idled so their work lands,
 * and the tests check the action bar, started intents, permission requests, the download manager
 * and the favourites provider.
 */
package cz.drasatia.webkamery.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.provider.FavContentProvider;

import java.time.Duration;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Carousel and Favourites, from MainActivity in Prague (Around me: 101, 301, ...). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CarouselTest {
    /**
     * Static so that the static helpers grid and click can reach it; every call of start sets it
     * again.
     */
    static MainActivity main;
    private ViewPager pager;

    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    static ActivityController<MainActivity> start() {
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(50.0755, 14.4378);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, TestDevice.launcherIntent(MainActivity.class)).setup().visible();
        main = c.get();
        // More than one child means the grid has laid out cards, not just begun to.
        assertTrue(TestDevice.settle(() -> grid() != null && grid().getChildCount() > 1, 15000));
        return c;
    }

    static RecyclerView grid() {
        return main.findViewById(R.id.my_recycler_view);
    }

    private Object content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void tapCard(int position) {
        // The card must be laid out; the carousel then replaces the grid as the content fragment
        // within 3 s.
        grid().getChildAt(position).performClick();
        assertTrue(TestDevice.settle(() -> content() instanceof PhotoCarouselFragment, 3000));
        pager = main.findViewById(R.id.pager);
    }

    private static Menu menu() {
        // The action bar here is a Toolbar with appcompat's action_bar id, and its Menu holds the
        // activity's items, so they can be run by id.
        return ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static void click(int item) {
        // performIdentifierAction runs the item as a tap would, and idling the main looper runs
        // the work it posts.
        menu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CharSequence[] titles() {
        // The title shows the camera's category and the subtitle its name, e.g. Města and the
        // square's camera for the first card.
        return new CharSequence[]{main.getSupportActionBar().getTitle(), main.getSupportActionBar().getSubtitle()};
    }

    /** Each page held shows its image (Glide through PhotoView) and the pager is at rest. */
    private boolean atRest() {
        View d = main.getWindow().getDecorView(); // a frame, as a display draws (Robolectric none)
        // Drawing lets Glide's loads reach the PhotoViews. A page without a drawable yet means not
        // at rest, and the scroll must sit exactly on the current page, e.g. page 1 of a 720 px
        // wide pager needs scrollX 720.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i).findViewById(R.id.photoView)).getDrawable() == null) return false;
        }
        return pager.getChildCount() > 0 && pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
    }

    private boolean tapPhoto() { // a tap on a moving pager catches it
        assertTrue(TestDevice.settle(this::atRest, 10000));
        // A down and an up at the centre 50 ms apart make a tap, not a drag; the 400 ms idle lets
        // the tap take effect before the bar is read.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
        return main.getSupportActionBar().isShowing();
    }

    private int idle(long millis) {
        // Moves Robolectric's main looper clock forward and runs what falls due, so a timed
        // slideshow step can be seen, or its absence shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return pager.getCurrentItem();
    }

    @Test
    public void swipeTapAndSlideshow() {
        // The slideshow interval is stored as 2000 ms before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit()
                .putString(TestDevice.app().getString(R.string.pref_key_slideshow), "2000").commit();
        start();
        tapCard(0);
        assertArrayEquals(new String[]{"Města", "Praha - Staroměstské náměstí"}, titles());
        assertTrue(TestDevice.settle(this::atRest, 10000));
        pager.beginFakeDrag();
        // Dragging left by 60 percent of the width passes halfway, so the pager settles on the
        // next page.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        TestDevice.settle(null, 1000);
        assertEquals(1, pager.getCurrentItem());
        assertArrayEquals(new String[]{"Doprava", "D1 Praha - Chodov"}, titles());
        // Showing a page logs an app index view action whose deeplink is cat/3/301, the category
        // and camera of that page.
        assertTrue(ShadowLog.getLogsForTag("AppIndex").stream().anyMatch(l -> l.msg.equals(
                "start http://schema.org/ViewAction \"D1 Praha - Chodov\" android-app://cz.drasatia.webkamery/webcams/cat/3/301")));

        // The first tap hides the action bar, the second shows it again.
        assertFalse(tapPhoto());
        assertTrue(tapPhoto());
        click(R.id.action_slideshow);
        assertFalse(main.getSupportActionBar().isShowing());
        long start = SystemClock.uptimeMillis();
        // Page 1 to page 3 is two steps, so about 4000 ms at 2 s a page; the window leaves room
        // for scheduling slack.
        assertTrue(TestDevice.settle(() -> pager.getCurrentItem() == 3, 10000));
        long twoSteps = SystemClock.uptimeMillis() - start;
        assertTrue(twoSteps + " ms", twoSteps > 3500 && twoSteps < 5000); // 2 s a page, not 4
        // A tap during the slideshow shows the bar and stops the slideshow, so five more seconds
        // leave the page where it was.
        assertTrue(tapPhoto());
        int stopped = pager.getCurrentItem();
        assertEquals(stopped, idle(5000));
    }

    /** The platform's answer to a permission request. */
    private void answer(ShadowActivity.PermissionsRequest asked, int result) {
        // Every permission asked gets the same result; by the PackageManager constants, 0 is
        // granted and -1 is denied.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, -1, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void shareMapAndDownload() {
        start();
        tapCard(0);
        // The image URL of camera 101, the first card; both share and download must use it.
        String url = ApiHelper.API_ENDPOINT + "img/town.jpg?cam=101";
        ShadowActivity screen = shadowOf(main);
        click(R.id.menu_item_share_action_provider_action_bar);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent comes wrapped in a chooser, inside EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Webcams - Praha - Staroměstské náměstí", share.getStringExtra(Intent.EXTRA_SUBJECT));
        click(R.id.action_show_on_map);
        Intent map = screen.getNextStartedActivity();
        // The map intent is a geo URI with the camera's coordinates, both as the centre and as the
        // query.
        assertEquals(Intent.ACTION_VIEW + " geo:50.087,14.4208?q=50.087,14.4208", map.getAction() + " " + map.getData());

        // download: denied, then asked again after the rationale and granted
        DownloadManager downloads = main.getSystemService(DownloadManager.class);
        click(R.id.action_download);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A denial queues no download.
        answer(asked, -1);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // Empty results, as when the request dialog is dismissed, also queue nothing.
        main.onRequestPermissionsResult(2, asked.requestedPermissions, new int[0]); // cancelled: no grant
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(TestDevice.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(R.id.action_download);
        // With a rationale due, the download action shows the explanation dialog instead of asking
        // again, so the last request is still the same object.
        assertSame(asked, screen.getLastRequestedPermission());
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.storage_permission_rationale), shadowOf(rationale).getMessage());
        // The positive button asks again; granting the permission and answering 0 then queues
        // exactly one download, of the image URL.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        asked = screen.getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        shadowOf(TestDevice.app()).grantPermissions(asked.requestedPermissions);
        answer(asked, 0);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    private int favRows() {
        // Counts every row in the favourites provider; try-with-resources closes the cursor.
        try (Cursor c = TestDevice.app().getContentResolver().query(FavContentProvider.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private boolean star(boolean on, int rows) {
        // True only when the row count and the star icon's drawable resource both match, so a wait
        // ends once the database and the menu agree.
        int icon = shadowOf(menu().findItem(R.id.action_favorite_toggle).getIcon()).getCreatedFromResId();
        return favRows() == rows && icon == (on ? R.drawable.ic_action_toggle_star : R.drawable.ic_action_toggle_star_outline);
    }

    @Test
    public void favouritesFollowTheStar() {
        start();
        tapCard(0);
        assertTrue(TestDevice.settle(() -> star(false, 0), 2000));
        click(R.id.action_favorite_toggle);
        assertTrue(TestDevice.settle(() -> star(true, 1), 5000));
        // Page 1 is another camera, not starred, while the first camera's row stays.
        pager.setCurrentItem(1);
        assertTrue(TestDevice.settle(() -> star(false, 1), 2000));
        click(R.id.action_favorite_toggle);
        assertTrue(TestDevice.settle(() -> star(true, 2), 5000));

        ((ListView) main.findViewById(R.id.sidemenu_drawer_listview)).performItemClick(null, 1, 0);
        assertTrue(TestDevice.settle(() -> content() instanceof FavFragment && grid().getChildCount() == 2, 5000));
        assertEquals("Favourites", main.getSupportActionBar().getTitle());
        // Each card lists name, category and distance, the distance measured from the Prague
        // position.
        assertEquals(Arrays.asList("Praha - Staroměstské náměstí", "Města", "1.8km", "D1 Praha - Chodov", "Doprava", "6.2km"), TestDevice.visibleTexts(grid()));
        tapCard(1);
        assertTrue(TestDevice.settle(() -> star(true, 2), 2000));
        // Unstarring removes the row, and Back returns to Favourites, which now shows one card.
        click(R.id.action_favorite_toggle);
        assertTrue(TestDevice.settle(() -> star(false, 1), 5000));
        main.onBackPressed();
        assertTrue(TestDevice.settle(() -> content() instanceof FavFragment && grid().getChildCount() == 1, 5000));
        assertEquals(Arrays.asList("Praha - Staroměstské náměstí", "Města", "1.8km"), TestDevice.visibleTexts(grid()));
        tapCard(0); // the last one off: an empty grid and the empty view
        click(R.id.action_favorite_toggle);
        assertTrue(TestDevice.settle(() -> star(false, 0), 5000));
        main.onBackPressed();
        // With no favourites left, the empty view shows and the grid has no children.
        assertTrue(TestDevice.settle(() -> content() instanceof FavFragment && main.findViewById(R.id.empty).isShown(), 5000));
        assertEquals(0, grid().getChildCount());
    }
}
