/*
 * Runs the leanback TV activities under a television configuration, with job scheduling recorded
 * by TestDevice's shadow. The tests cover the browse rows with and without location permission,
 * card focus changing the background, the detail screen with its favourite toggle and auto-hiding
 * description, search with a typing pause, and recommendation notifications. start() sets main and
 * controller, and rows() waits until the browse rows are filled and a known card shows its image.
 * card() finds shown cards by title in the view tree and skips cards still showing the warning
 * placeholder.
 */
package cz.drasatia.webkamery.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.provider.FavContentProvider;
import cz.drasatia.webkamery.provider.FavRepository;
import cz.drasatia.webkamery.tv.activity.TVDetailActivity;
import cz.drasatia.webkamery.tv.activity.TVMainActivity;
import cz.drasatia.webkamery.tv.activity.TVSearchActivity;
import cz.drasatia.webkamery.tv.fragment.TVSearchFragment;
import cz.drasatia.webkamery.tv.recommendation.UpdateRecommendationsService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.WebcamsBackend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-xhdpi", shadows = TestDevice.RecordingJobScheduler.class)
public class TvTest {
    private TVMainActivity main;
    private ActivityController<TVMainActivity> controller;

    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    private static List<ImageCardView> cards(View v, List<ImageCardView> out) {
        // Depth-first, so shown cards are collected in view order. A card matches before the
        // ViewGroup check, so its own children are not searched.
        if (v instanceof ImageCardView && v.isShown()) out.add((ImageCardView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cards(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The shown card with this title once its image (not the placeholder) is in, else null. */
    private static ImageCardView card(Activity a, String title) {
        for (ImageCardView c : cards(a.getWindow().getDecorView(), new ArrayList<>())) {
            Drawable d = c.getMainImage();
            // The warning drawable is the placeholder shown until the image loads.
            if (title.equals(c.getTitleText()) && d != null && shadowOf(d).getCreatedFromResId() != R.drawable.ic_alerts_and_states_warning) return c;
        }
        return null;
    }

    private static int count(Cursor c) {
        // Closes the cursor after counting, which lets callers pass a query result inline.
        try (c) {
            return c.getCount();
        }
    }

    private static Webcam webcam(int id, String name, double lat, double lon) throws Exception {
        // The image URL points at the test backend and carries the id as cam, so each webcam gets
        // its own image address.
        Webcam w = new Webcam(name, TestDevice.startBackend().baseUrl() + "img/town.jpg?cam=" + id, "", id, lat, lon);
        w.category = new Category(1, "Města");
        return w;
    }

    private ObjectAdapter browse(int favs) {
        TestDevice.grantLocationPermission();
        // Prague, the same location the map tests use.
        TestDevice.giveLocation(50.0755, 14.4378);
        return rows(start(), favs);
    }

    private TVMainActivity start() {
        controller = Robolectric.buildActivity(TVMainActivity.class, TestDevice.launcherIntent(TVMainActivity.class)
                .addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)).setup().visible();
        return main = controller.get();
    }

    private ObjectAdapter rows(Activity a, int favs) {
        BrowseFragment f = (BrowseFragment) a.getFragmentManager().findFragmentById(R.id.browse_fragment);
        assertTrue(TestDevice.settle(() -> {
            // Row 1, Favourites, must hold exactly favs items, and every other row at least one.
            // While the adapter is null the loop is skipped and the final check fails, so the wait
            // continues.
            for (int i = 0; f.getAdapter() != null && i < f.getAdapter().size(); i++) {
                int size = ((ListRow) f.getAdapter().get(i)).getAdapter().size();
                if (i == 1 ? size != favs : size == 0) return false;
            }
            // The Chodov card must also have its real image, which shows that images have loaded.
            // The wait is up to 20000 ms.
            return f.getAdapter() != null && card(a, "D1 Praha - Chodov") != null;
        }, 20000));
        return f.getAdapter();
    }

    @Test
    public void withoutLocationRowsLoadWithoutDistances() {
        // Makes the activity explain the location request before asking for it.
        shadowOf(TestDevice.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        for (int step = 0; step < 2; step++) {
            // Reset on each step, so the toast checked below comes from this start.
            ShadowToast.reset();
            start();
            if (step == 0) {
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                assertEquals(main.getString(R.string.location_rationale), shadowOf(dialog).getMessage().toString());
                // Accepting the explanation leads to the permission request with code 1, once the
                // main looper has run.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
                // Both permissions are denied.
                main.onRequestPermissionsResult(1, shadowOf(main).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
            }
            // Without a location, the Around me row is filled with RANDOM_COUNT webcams, and cards
            // show only their category, with no distance.
            ObjectAdapter rows = rows(main, 0);
            assertEquals(WebcamsBackend.RANDOM_COUNT, ((ListRow) rows.get(0)).getAdapter().size());
            assertEquals("Města", card(main, "Praha - Staroměstské náměstí").getContentText());
            assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
            // On step 1 the permission is granted but no location was given, so the toast and the
            // rows must look the same.
            TestDevice.grantLocationPermission();
        }
    }

    @Test
    public void cancelledRequestIsADenial_coarseAloneAGrant() {
        TestDevice.giveLocation(50.0755, 14.4378);
        start();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions; // coarse, fine
        // An empty grant array, as from a cancelled request, is handled like a denial.
        main.onRequestPermissionsResult(1, asked, new int[0]);
        rows(main, 0);
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        assertEquals("Města", card(main, "Praha - Staroměstské náměstí").getContentText());
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse is granted and fine denied. That is enough, and the rows reload with distances.
        main.onRequestPermissionsResult(1, asked, new int[]{0, -1});
        assertTrue(TestDevice.settle(() -> card(main, "Praha - Staroměstské náměstí") != null
                && "Města / 1.8km".equals(card(main, "Praha - Staroměstské náměstí").getContentText()), 20000));
    }

    @Test
    public void browseShowsRowsOfCards() throws Exception {
        // Added before the start, so the Favourites row holds one webcam.
        FavRepository.insertFavorite(webcam(104, "České Budějovice - náměstí", 48.9745, 14.4743), TestDevice.app());
        ObjectAdapter rows = browse(1);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            headers.add(row.getHeaderItem().getName());
            // Rows from index 2 on are category rows, and each webcam in them must have the
            // category id of its header.
            for (int j = 0; i > 1 && j < row.getAdapter().size(); j++)
                assertEquals(row.getHeaderItem().getId(), ((Webcam) row.getAdapter().get(j)).category.category_id);
        }
        assertEquals(List.of("Around me", "Favourites", "Města", "Hory", "Doprava", "Přehrady"), headers);
        assertEquals(13, ((ListRow) rows.get(0)).getAdapter().size());
        assertEquals(101, ((Webcam) ((ListRow) rows.get(0)).getAdapter().get(0)).id);
        assertEquals(4, ((ListRow) rows.get(2)).getAdapter().size());
        assertEquals(2, ((ListRow) rows.get(5)).getAdapter().size());
        Webcam fav = (Webcam) ((ListRow) rows.get(1)).getAdapter().get(0);
        assertEquals(104, fav.id);
        // 122.4, the distance from the Prague location to 48.9745, 14.4743.
        assertEquals(122.4, fav.distance, 0.1);
        assertEquals("Města / 1.8km", card(main, "Praha - Staroměstské náměstí").getContentText());
        assertEquals("Doprava / 6.2km", card(main, "D1 Praha - Chodov").getContentText());
    }

    @Test
    public void selectingCardUpdatesBackground() throws Exception {
        browse(0);
        BackgroundManager background = BackgroundManager.getInstance(main);
        assertTrue(TestDevice.settle(() -> background.getDrawable() != null, 5000));
        // One more second lets pending background updates finish, so first is stable.
        TestDevice.settle(null, 1000);
        Drawable first = background.getDrawable();
        // Cleared so the log check below sees only updates after the focus change.
        ShadowLog.clear();
        assertTrue(card(main, "D1 Praha - Chodov").requestFocus());
        assertTrue(TestDevice.settle(() -> background.getDrawable() != first, 5000));
        // The logged address is URL-encoded, and it is webcam 301's road image.
        assertTrue(ShadowLog.getLogsForTag("BrowseActivity").stream()
                .anyMatch(l -> l.msg.startsWith("updateBackground:") && l.msg.contains("road.jpg%3Fcam%3D301")));
        // An update queued when the activity is destroyed goes with it.
        assertTrue(card(main, "Praha - Staroměstské náměstí").requestFocus());
        // Real time passes so that the update for this focus change is pending when the activity
        // is destroyed.
        Thread.sleep(600);
        controller.pause().stop().destroy();
        // Running the main looper after destroy must not fail on that pending update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardOpensDetailWithFavouriteAndHidingDescription() {
        browse(0);
        card(main, "Praha - Staroměstské náměstí").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TVDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity d = Robolectric.buildActivity(TVDetailActivity.class, intent).setup().visible().get();
        View description = d.findViewById(R.id.detailDescription);
        // Name, "category / distance" and the favourite label are the visible texts.
        assertEquals(List.of("Praha - Staroměstské náměstí", "Města / 1.8km", d.getString(R.string.favorite)),
                TestDevice.visibleTexts(description));
        ImageView image = d.findViewById(R.id.detailImage);
        assertTrue(TestDevice.settle(() -> image.getDrawable() != null, 10000));
        assertNotEquals(R.drawable.ic_alerts_and_states_warning, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, d.findViewById(R.id.progressBar).getVisibility());

        // With no input for 5 s, the description hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, description.getVisibility());
        // A D-pad centre press shows it again and restarts the 5 s timer. It is still visible at
        // 4.9 s and gone by 5.1 s.
        d.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
        assertEquals(View.VISIBLE, description.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, description.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, description.getVisibility());

        TextView fav = d.findViewById(R.id.favButton);
        // The star starts as an outline, is filled after the first click and is an outline again
        // after the second. At each step, webcam 101 must have i % 2 rows in the provider.
        int[] stars = {R.drawable.ic_action_toggle_star_outline, R.drawable.ic_action_toggle_star, R.drawable.ic_action_toggle_star_outline};
        for (int i = 0; i < 3; i++) {
            int favs = i % 2, star = stars[i];
            if (i > 0) fav.performClick();
            assertTrue(TestDevice.settle(() -> shadowOf(fav.getCompoundDrawables()[0]).getCreatedFromResId() == star
                    && count(d.getContentResolver().query(FavContentProvider.CONTENT_URI, null, "Id = 101", null, null)) == favs, 5000));
        }
        // Two pieces of enqueued work are pending by this point, and both are run.
        assertEquals(2, TestDevice.runEnqueuedWork());
    }

    @Test
    public void searchRunsAfterTypingPauseAndOpensDetail() {
        Activity a = Robolectric.buildActivity(TVSearchActivity.class, new Intent()).setup().visible().get();
        TVSearchFragment search = (TVSearchFragment) a.getFragmentManager().findFragmentById(R.id.search_fragment);
        EditText text = a.findViewById(androidx.leanback.R.id.lb_search_text_editor);
        text.setText("orl");
        // 500 ms of idle time passes between "orl" and "orloj".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        text.setText("orloj");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // No results yet, 900 ms after the last keystroke; they arrive later.
        assertFalse(search.hasResults());
        assertTrue(TestDevice.settle(() -> card(a, "Brno - náměstí Svobody") != null, 10000));
        assertEquals(1, search.getResultsAdapter().size());
        ListRow row = (ListRow) search.getResultsAdapter().get(0);
        // The row header is the search_results string followed by ": " and the query.
        assertEquals(a.getString(R.string.search_results) + ": orloj", row.getHeaderItem().getName());
        assertEquals(2, row.getAdapter().size());
        card(a, "Brno - náměstí Svobody").performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TVDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail intent carries the clicked webcam under "detail-webcam".
        assertEquals(102, ((Webcam) intent.getParcelableExtra("detail-webcam")).id);
    }

    private List<Notification> recommend(int mode) {
        shadowOf((UiModeManager) TestDevice.app().getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(mode);
        NotificationManager manager = (NotificationManager) TestDevice.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes the returned list hold only this run's notifications.
        manager.cancelAll();
        UpdateRecommendationsService.enqueueWork(TestDevice.app(), UpdateRecommendationsService.class, 654321, new Intent());
        // Exactly one enqueued job must have run.
        assertEquals(1, TestDevice.runEnqueuedWork());
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void recommendationsPostUpToThreeFavouritesOnTv() throws Exception {
        // With no favourites, nothing is recommended.
        assertEquals(0, recommend(Configuration.UI_MODE_TYPE_TELEVISION).size());
        for (int i = 1; i <= 4; i++) FavRepository.insertFavorite(webcam(100 + i, "cam" + i, 50, 14), TestDevice.app());
        // Outside television mode, nothing is posted even with favourites.
        assertEquals(0, recommend(Configuration.UI_MODE_TYPE_NORMAL).size());
        Set<String> titles = new HashSet<>();
        for (Notification n : recommend(Configuration.UI_MODE_TYPE_TELEVISION)) {
            String title = n.extras.getString(Notification.EXTRA_TITLE);
            titles.add(title);
            assertEquals(Notification.CATEGORY_RECOMMENDATION, n.category);
            assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
            // The content intent holds a stack of intents, and its last one opens the detail
            // screen for the webcam named in the title.
            Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
            Intent detail = stack[stack.length - 1];
            assertEquals(TVDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(title, ((Webcam) detail.getParcelableExtra("detail-webcam")).name);
        }
        // Three distinct favourites out of the four.
        assertEquals(3, titles.size());
        assertTrue(Set.of("cam1", "cam2", "cam3", "cam4").containsAll(titles));
    }
}
