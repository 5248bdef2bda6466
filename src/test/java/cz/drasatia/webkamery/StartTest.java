/*
 * Checks one full launcher start with location granted at a fixed point. The Around me grid fills
 * from WebcamsBackend, and the side menu lists the categories with their counts. Grid thumbnails
 * load through Glide, using an OkHttp client that carries the app's own interceptor. The backend
 * is started once for the class, before any activity exists. Each check settles the main looper
 * until its condition holds, rather than waiting a fixed time.
 */
package cz.drasatia.webkamery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.di.NetworkModule;
import cz.drasatia.webkamery.fragment.AroundMeFragment;

import java.lang.reflect.Field;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    @Test
    public void launcherStartFillsSideMenuAndShowsAroundMeGrid() throws Exception {
        // Confirms that Robolectric created the manifest's WebcamApp, so the app's own application
        // class is in effect.
        assertTrue(TestDevice.app() instanceof WebcamApp);
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(50.0755, 14.4378);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                TestDevice.launcherIntent(MainActivity.class).addCategory(Intent.CATEGORY_LAUNCHER)).setup().visible().get();
        // The instanceof check comes first, so grid(a) is called only once the content fragment
        // exists. 13 is the grid size expected from WebcamsBackend at this location.
        assertTrue(TestDevice.settle(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AroundMeFragment
                && grid(a).getAdapter().getItemCount() == 13, 10000));
        assertEquals("Around me", a.getSupportActionBar().getTitle());
        // visibleTexts walks the views depth first in child order, so the first nine entries are
        // three cards, each giving a name, a category and a distance.
        assertEquals(Arrays.asList("Praha - Staroměstské náměstí", "Města", "1.8km", "D1 Praha - Chodov", "Doprava", "6.2km",
                "Praha - letiště Václava Havla", "Doprava", "13km"), TestDevice.visibleTexts(grid(a)).subList(0, 9));

        ListView menu = a.findViewById(R.id.sidemenu_drawer_listview);
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(menu, false);
        // The drawer opens without animation; 300 ms of settling lets the list lay out its rows.
        TestDevice.settle(null, 300);
        assertEquals(Arrays.asList("Around me", "Favourites", "Categories", "4", "Města", "4", "Hory", "4", "Doprava", "3",
                "Přehrady", "2", "Total", "13"), TestDevice.visibleTexts(menu));

        // Thumbnails come from image_resize.php through Glide, with the app's module and OkHttp client.
        ImageView thumb = grid(a).getChildAt(0).findViewById(R.id.grid_item_image);
        assertTrue(TestDevice.settle(() -> thumb.getDrawable() != null, 8000));
        // The GlideUrl here only serves to look up the loaders Glide has registered for GlideUrl,
        // and the first one is taken.
        Object loader = Glide.get(a).getRegistry().getModelLoaders(new GlideUrl("http://x/")).get(0);
        // OkHttpUrlLoader keeps its client in a private field, so the field is read by reflection.
        Field client = OkHttpUrlLoader.class.getDeclaredField("client");
        client.setAccessible(true);
        // An interceptor counts only if its class is nested in NetworkModule, which ties this
        // client to NetworkModule's configuration.
        assertTrue(((OkHttpClient) client.get(loader)).interceptors().stream().anyMatch(i -> i.getClass().getEnclosingClass() == NetworkModule.class));
    }

    private static RecyclerView grid(MainActivity a) {
        // Reads the RecyclerView of whatever fragment is in content_frame. It throws
        // NullPointerException when no fragment or no view is there yet.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(R.id.my_recycler_view);
    }
}
