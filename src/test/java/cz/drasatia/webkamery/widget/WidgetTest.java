/*
 * Robolectric tests for the home-screen webcam widget, driven the way the launcher and the
 * platform would drive it. Each test first saves favourites through FavRepository. It then calls
 * place, which binds a widget id, sends the update broadcast and opens
 * WebcamsWidgetConfigureActivity, and pick, which taps a favourite there. Results are read from
 * two places: the JSON config list that saved parses from shared preferences, and the views the
 * shadow AppWidgetManager holds for each id, which text reads. One backend is started for the
 * whole class and serves the image URLs the favourites point at, and each test begins with
 * AppPreferences' singleton cleared.
 */
package cz.drasatia.webkamery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.data.AppPreferences;
import cz.drasatia.webkamery.provider.FavRepository;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.RecordingJobScheduler.class)
public class WidgetTest {
    /**
     * Backend root URL, set once in backend() before any test runs; favourite builds every image
     * URL from it.
     */
    private static String base;
    /**
     * Built per test instance from the app context; widgets is its Robolectric shadow, through
     * which the tests bind ids and read the views each widget shows.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(TestDevice.app());
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    @BeforeClass
    public static void backend() throws Exception {
        base = TestDevice.startBackend().baseUrl();
    }

    @Before
    public void newProcess() {
        // Drops AppPreferences' static instance, as a fresh process would have none, so the next
        // use builds it anew instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // what each update sends is what shows
    }

    /**
     * Stores a favourite webcam with its category; the ?cam= query makes each webcam's image URLs
     * distinct, e.g. id 201 gives base + "img/mountain_t.png?cam=201", the thumbUrl the first test
     * expects in the saved config.
     */
    private static void favourite(int id, String name, int catId, String catName) {
        Webcam w = new Webcam();
        w.id = id;
        w.name = name;
        w.category = new Category();
        w.category.category_id = catId;
        w.category.name = catName;
        w.url = base + "img/mountain.jpg?cam=" + id;
        w.thumb_url = base + "img/mountain_t.png?cam=" + id;
        FavRepository.insertFavorite(w, TestDevice.app());
    }

    /** The launcher binds a new widget id (the platform then sends it an update) and opens the configure screen. */
    private ActivityController<WebcamsWidgetConfigureActivity> place(int widgetId) {
        ComponentName provider = new ComponentName(TestDevice.app(), WebcamsWidgetProvider.class);
        // Binding comes first, so the update broadcast and the configure screen both find the id
        // attached to this provider.
        widgets.bindAppWidgetId(widgetId, provider);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetId);
        // The configure intent carries the widget id as the launcher's does; setup().visible()
        // takes the activity through create, start and resume and attaches its window.
        ActivityController<WebcamsWidgetConfigureActivity> c = Robolectric.buildActivity(WebcamsWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(TestDevice.app(), WebcamsWidgetConfigureActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().visible();
        // Waits, with 5000 as TestDevice.settle's limit, until progressBar1 is no longer shown, so
        // the favourites list has loaded before anything is picked from it.
        TestDevice.settle(() -> !c.get().findViewById(R.id.progressBar1).isShown(), 5000);
        return c;
    }

    private static void broadcast(String action, int widgetId) {
        // Both extras are set so one helper serves either action: AppWidgetProvider reads the id
        // array for ACTION_APPWIDGET_UPDATE and the single id for ACTION_APPWIDGET_DELETED.
        TestDevice.app().sendBroadcast(new Intent(action).setClass(TestDevice.app(), WebcamsWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // No condition is given, so this only lets the receiver's queued work run, bounded by 200.
        TestDevice.settle(null, 200);
    }

    /** Taps the favourite with that name on the configure screen. */
    private Activity pick(ActivityController<WebcamsWidgetConfigureActivity> c, String name) {
        RecyclerView list = c.get().findViewById(R.id.my_recycler_view);
        // Only children currently attached to the RecyclerView are searched; if none shows the
        // name nothing is clicked, and if several do, each is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestDevice.visibleTexts(list.getChildAt(i)).contains(name)) list.getChildAt(i).performClick();
        }
        return c.get();
    }

    private WidgetConfigList saved() {
        // Reads the stored widget config JSON; when nothing was saved the string is null and Gson
        // returns null for it, so saved() returns null.
        String json = TestDevice.app().getSharedPreferences(TestDevice.app().getString(R.string.pref_name), 0)
                .getString(TestDevice.app().getString(R.string.pref_key_widget_config), null);
        return new Gson().fromJson(json, WidgetConfigList.class);
    }

    private String text(int widgetId, int viewId) {
        View v = widgets.getViewFor(widgetId).findViewById(viewId);
        // A view that is GONE or INVISIBLE reads as null, which lets a test assert that
        // grid_item_time is hidden; the view must be a TextView.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void configureListsFavouritesSavesAndUpdatesWidget() {
        favourite(201, "Sněžka", 2, "Hory");
        ActivityController<WebcamsWidgetConfigureActivity> c = place(7);
        assertTrue(TestDevice.visibleTexts(c.get().getWindow().getDecorView()).contains("Sněžka"));
        Activity a = pick(c, "Sněžka");
        assertTrue(a.isFinishing());
        // RESULT_OK with the widget id in the result intent is what tells the launcher to keep the
        // widget it bound.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(7, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Only one widget is configured, so the saved list holds a single entry, for id 7.
        WidgetConfig config = saved().widgets.get(0);
        assertEquals(7, config.appWidgetId);
        assertEquals(201, config.webcamId);
        assertEquals(2, config.categoryId);
        assertEquals(base + "img/mountain_t.png?cam=201", config.thumbUrl);
        assertEquals("Sněžka", text(7, R.id.grid_item_title));
        assertEquals("Hory", text(7, R.id.grid_item_category));
        // This test never runs the enqueued work, so no update time is shown yet.
        assertNull(text(7, R.id.grid_item_time));
        widgets.getViewFor(7).findViewById(R.id.grid_item_wrapper).performClick();
        Intent opened = shadowOf(TestDevice.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The deep link joins category id 2 and webcam id 201 from the picked favourite.
        assertEquals("webcams://cat/2/201", opened.getDataString());

        // The platform's next periodic update keeps what was configured.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 7);
        assertEquals("Sněžka", text(7, R.id.grid_item_title));
    }

    @Test
    public void imageServiceLoadsImageAndShowsUpdateTime() {
        favourite(301, "D1 Praha", 3, "Doprava");
        pick(place(3), "D1 Praha");
        // Picking must have enqueued at least one piece of work; running it is what loads the
        // image and records lastUpdated.
        assertTrue(TestDevice.runEnqueuedWork() > 0);
        ImageView image = widgets.getViewFor(3).findViewById(R.id.grid_item_image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        WidgetConfig config = saved().widgets.get(0);
        assertNotNull(config.lastUpdated);
        // The shown time must be exactly the saved config's own formatting of lastUpdated.
        assertEquals(config.formatLastUpdated(TestDevice.app()), text(3, R.id.grid_item_time));
        assertEquals("D1 Praha", text(3, R.id.grid_item_title));
    }

    @Test
    public void deletedWidgetLosesItsConfigOthersKeepTheirs() {
        favourite(201, "Sněžka", 2, "Hory");
        favourite(401, "Orlík", 4, "Přehrady");
        pick(place(1), "Sněžka");
        pick(place(2), "Orlík");
        // Deleting widget 1 must remove only its entry: one config remains, for webcam 401, picked
        // on widget 2.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, 1);
        assertEquals(1, saved().widgets.size());
        assertEquals(401, saved().widgets.get(0).webcamId);
    }

    @Test
    public void noFavouritesShowsEmptyStateAndBackCancels() {
        ActivityController<WebcamsWidgetConfigureActivity> c = place(5);
        // With no favourites saved, the list has no rows and the no_data text is shown instead.
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.my_recycler_view)).getChildCount());
        assertTrue(TestDevice.visibleTexts(c.get().getWindow().getDecorView()).contains(c.get().getString(R.string.no_data)));
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // Backing out cancels, so the launcher discards the widget it bound.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
    }
}
