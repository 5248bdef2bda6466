/*
 * Drives MainActivity under Robolectric against the backend that TestDevice starts, checking the
 * side menu, search, deeplinks and grid menu through what the screen shows: the action bar title
 * and the titles on the grid's cards. Every test builds the activity through start, with location
 * permission granted and a fixed position in Prague set beforehand. Tests then poll with
 * TestDevice.settle until the expected title and cards appear or a time limit runs out. The
 * Searchables shadow is installed for the whole class, so the search service answers with
 * searchable info read from the manifest, which the search test needs for suggestions.
 */
package cz.drasatia.webkamery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.fragment.PhotoCarouselFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * The qualifiers fix a 360x640 dp xhdpi screen, so layout sizes such as the grid's image heights
 * come out the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = NavigationTest.Searchables.class)
public class NavigationTest {
    /** The platform's search service: the searchable info from the activity's manifest meta-data. */
    @Implements(SearchManager.class)
    public static class Searchables {
        /**
         * getActivityInfo is asked for GET_META_DATA so the searchable meta-data is filled in; an
         * unknown component makes it throw, and the throws clause passes that on.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName c) throws Exception {
            Context app = TestDevice.app();
            return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(c, PackageManager.GET_META_DATA), 0);
        }
    }

    /**
     * Started once for the class, before any activity is built; every test reads its categories
     * and cameras from this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    /**
     * Runs before each test so every test starts from the same permission and position; the Around
     * me expectations (eight cards, and which card comes first) rest on this position.
     */
    @Before
    public void location() {
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(50.0755, 14.4378);
    }

    /**
     * setup takes the activity through create, start and resume, and visible attaches its window
     * so the grid lays out child views for cards to read; a null intent means a launcher intent,
     * as from the home screen.
     */
    public static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent == null ? TestDevice.launcherIntent(MainActivity.class) : intent).setup().visible();
    }

    /**
     * String.valueOf turns a null title into "null" rather than throwing, so a settle predicate
     * simply stays false until a title is set.
     */
    static String title(MainActivity a) {
        return String.valueOf(a.getSupportActionBar().getTitle());
    }

    /** Names on the grid's cards, in order. */
    public static List<String> cards(MainActivity a) {
        // Only children the RecyclerView has laid out are read, so cards off screen are missing;
        // with no grid in the content, for example while the carousel shows, the list is empty.
        List<String> names = new ArrayList<>();
        RecyclerView grid = a.findViewById(R.id.my_recycler_view);
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_title)).getText().toString());
        }
        return names;
    }

    /**
     * An empty cards array means the grid must show no cards at all. On timeout the message gives
     * the expected and the actual state, e.g. "Favourites [] but Around me [...]".
     */
    static void await(MainActivity a, String title, String... cards) {
        assertTrue(title + " " + Arrays.toString(cards) + " but " + title(a) + " " + cards(a),
                TestDevice.settle(() -> title.equals(title(a)) && cards(a).equals(Arrays.asList(cards)), 20000));
    }

    /**
     * position counts adapter rows while getChildAt counts visible rows, so the first visible
     * position is subtracted; the row must be on screen for getChildAt to find it.
     */
    private static void tapSideMenu(MainActivity a, int position) {
        ListView list = a.findViewById(R.id.sidemenu_drawer_listview);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    @Test
    public void sideMenuOpensGridsAndTheLastIsRestored() {
        ActivityController<MainActivity> c = start(null);
        MainActivity a = c.get();
        assertTrue(TestDevice.settle(() -> "Around me".equals(title(a)) && cards(a).size() == 8, 20000));
        assertEquals("Praha - Staroměstské náměstí", cards(a).get(0));
        tapSideMenu(a, 1);
        // Nothing has been starred in this test, so Favourites shows an empty grid.
        await(a, "Favourites");
        tapSideMenu(a, 4); // 0 around me, 1 favourites, 2 separator, 3.. categories
        await(a, "Hory", "Sněžka", "Lysá hora", "Praděd", "Ještěd");
        // Destroying this activity and launching a fresh one checks that the category opened last,
        // Hory, is shown on launch instead of Around me.
        c.pause().stop().destroy();
        LocationManager lm = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        // With every provider turned off the restored category is still shown, and its title is
        // marked "(no location)" while the cards stay the same.
        for (String p : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(p, false);
        await(start(null).get(), "Hory (no location)", "Sněžka", "Lysá hora", "Praděd", "Ještěd");
    }

    @Test
    public void searchIntentAndSearchViewShowResultsAndKeepTheQuery() throws Exception {
        // A search intent at launch, as the platform sends for a typed query; the title becomes
        // the query followed by " - Search results".
        ActivityController<MainActivity> c = start(new Intent(Intent.ACTION_SEARCH)
                .setClass(TestDevice.app(), MainActivity.class).putExtra(SearchManager.QUERY, "orloj"));
        MainActivity a = c.get();
        await(a, "orloj - Search results", "Praha - Staroměstské náměstí", "Brno - náměstí Svobody");
        SearchManager sm = (SearchManager) a.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchable = sm.getSearchableInfo(a.getComponentName());
        // Suggestions for the prefix "orl" must start with "orloj", which shows that the query
        // from the intent was saved for later suggestions.
        try (Cursor suggestions = sm.getSuggestions(searchable, "orl")) {
            assertTrue(suggestions.moveToFirst());
            assertEquals("orloj", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
        assertTrue(a.findViewById(R.id.action_search).performClick()); // the search icon opens the field
        // The SearchView is found by walking the window's view tree by type, starting from the
        // decor view.
        SearchView search = find(a.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, so SearchView starts an ACTION_SEARCH activity, which
        // Robolectric records instead of delivering.
        search.setQuery("PRAHA", true);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, sent.getAction());
        // delivered as the platform does for the activity's launch mode
        if (a.getPackageManager().getActivityInfo(sent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            // newIntent hands the intent to the running activity, as the platform does for
            // singleTop; otherwise a new activity is built to handle it.
            c.newIntent(sent);
        } else {
            a = start(sent).get();
        }
        // The title keeps the query as typed, in capitals, while the results still include cameras
        // whose names have "Praha" in mixed case.
        await(a, "PRAHA - Search results", "Praha - Staroměstské náměstí", "D1 Praha - Chodov", "Praha - letiště Václava Havla");
    }

    /**
     * Depth-first walk that returns the first view, the root included, that is an instance of
     * type, or null when none is.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static MainActivity deeplink(String uri) {
        // ACTION_VIEW with the given URI, addressed straight to MainActivity, as a deeplink
        // arrives.
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(TestDevice.app(), MainActivity.class)).get();
    }

    @Test
    public void deeplinksOpenCategoryAndCarousel() {
        // A host other than cat is not understood: the activity logs the format error and falls
        // back to Around me.
        MainActivity b = deeplink("webcams://other/x");
        assertTrue(TestDevice.settle(() -> "Around me".equals(title(b)) && cards(b).size() == 8, 20000));
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("incorrect format of deeplink")));
        ShadowLog.clear();
        MainActivity n = deeplink("webcams://cat/x/1"); // not a number: the same
        assertTrue(TestDevice.settle(() -> "Around me".equals(title(n)) && cards(n).size() == 8, 20000));
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("incorrect format of deeplink")));
        // cat/3 opens category 3 directly, titled Doprava.
        await(deeplink("webcams://cat/3"), "Doprava", "D1 Praha - Chodov", "D1 Brno - Kývalka", "Praha - letiště Václava Havla");
        ShadowLog.clear();
        // cat/2/203 opens category 2, Hory, and then camera 203 in the carousel, whose name
        // becomes the subtitle.
        MainActivity a = deeplink("webcams://cat/2/203");
        assertTrue(TestDevice.settle(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PhotoCarouselFragment
                && "Praděd".equals(String.valueOf(a.getSupportActionBar().getSubtitle())), 20000));
        assertEquals("Hory", title(a));
        // Only the deeplinked category fragment is made, and a later reload keeps the carousel.
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.startsWith("creating ")).count());
        Fragment carousel = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The reload is given time to finish before the content fragment is compared by identity.
        a.reload(true);
        TestDevice.settle(null, 2000);
        assertSame(carousel, a.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    @Test
    public void gridMenuSwitchesSizeReloadsAndStartsSlideshow() {
        MainActivity a = start(null).get();
        assertTrue(TestDevice.settle(() -> cards(a).size() == 8, 20000));
        RecyclerView grid = a.findViewById(R.id.my_recycler_view);
        // From size 0 the switch goes to size 1: four columns, the smaller image height, and "1"
        // saved under pref_size.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_switch));
        TestDevice.settle(null, 300);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.grid_image_height_smaller),
                grid.getChildAt(0).findViewById(R.id.grid_item_image).getHeight());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(a).getString("pref_size", null));
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_switch)); // a size above 0 switches back to 0
        TestDevice.settle(null, 300);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(a).getString("pref_size", null));

        // Reload reads the position again, so after moving to Brno the Brno camera becomes the
        // first card.
        TestDevice.giveLocation(49.1951, 16.6068); // Brno
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_reload));
        assertTrue(TestDevice.settle(() -> cards(a).size() > 0 && cards(a).get(0).equals("Brno - náměstí Svobody"), 20000));

        // The slideshow opens the carousel on the first card, whose name shows as the subtitle.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_slideshow));
        assertTrue(TestDevice.settle(() -> "Brno - náměstí Svobody".equals(String.valueOf(a.getSupportActionBar().getSubtitle())), 2000));
        // the slideshow steps to the next page by itself (4 s by default)
        assertTrue(TestDevice.settle(() -> !"Brno - náměstí Svobody".equals(String.valueOf(a.getSupportActionBar().getSubtitle())), 20000));
    }
}
