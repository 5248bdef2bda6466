package cz.drasatia.webkamery.fragment2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.activity.NavigationTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridFragmentTest {
    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    private static void assertGrid(MainActivity a, int columns, int imageHeight, String unit) {
        TestDevice.settle(null, 300);
        RecyclerView grid = a.findViewById(R.id.my_recycler_view);
        assertEquals(columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(a.getResources().getDimensionPixelSize(imageHeight), grid.getChildAt(0).findViewById(R.id.grid_item_image).getHeight());
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_distance)).getText().toString().endsWith(unit));
    }

    @Test
    public void sizeAndUnitPreferencesShapeTheGrid() {
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(50.0755, 14.4378);
        ActivityController<MainActivity> c = NavigationTest.start(null);
        MainActivity a = c.get();
        assertTrue(TestDevice.settle(() -> NavigationTest.cards(a).size() == 8, 20000));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("0", prefs.getString("pref_size", null)); // the preferences' default, stored
        assertGrid(a, 2, R.dimen.grid_image_height, "km");
        c.pause().stop(); // as while the settings screen is shown
        prefs.edit().putString("pref_size", "1").putString("pref_unit", "1").commit();
        c.restart().resume();
        assertGrid(a, 4, R.dimen.grid_image_height_smaller, "mi");
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_switch)); // a size above 0 switches back to 0
        assertGrid(a, 2, R.dimen.grid_image_height, "mi");
        assertEquals("0", prefs.getString("pref_size", null));
    }
}
