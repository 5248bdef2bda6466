/*
 * Drives MainActivity through each way it can end up with or without a location, then checks the
 * Around me result. It also covers casting from the photo carousel and the analytics and app
 * indexing log lines. Each test first sets up permissions and providers through TestDevice, then
 * start builds the activity, and helpers wait on the main looper for the content fragment and its
 * grid. Results are read from toasts, the fragment's arguments, the action bar title, the grid
 * adapter and ShadowLog.
 */
package cz.drasatia.webkamery.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.adapter.SideMenuAdapter;
import cz.drasatia.webkamery.adapter.WebcamAdapter;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.BaseApplication;
import cz.drasatia.webkamery.fragment.AroundMeFragment;
import cz.drasatia.webkamery.fragment.CategoryFragment;
import cz.drasatia.webkamery.fragment.PhotoCarouselFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

import stubs.backend.WebcamsBackend;

/** LocationActivity's branches as MainActivity joins them; cast; analytics and app index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocationFlowTest {
    private MainActivity main;
    /**
     * Kept so that a test can move the activity through its lifecycle, as connectedCastDevice does
     * with pause.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    private void start() {
        // No launcher category is added here. setup runs the activity far enough for its
        // permission and location handling to begin, which each test then checks.
        controller = Robolectric.buildActivity(MainActivity.class, TestDevice.launcherIntent(MainActivity.class)).setup();
        main = controller.get();
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private WebcamAdapter grid() {
        RecyclerView view = content().getView().findViewById(R.id.my_recycler_view);
        return (WebcamAdapter) view.getAdapter();
    }

    private void waitForAroundMe() {
        // Waits up to 10 s of real time for the Around me fragment to have a view and at least one
        // card. The checks are ordered so that getView and grid are called only once their objects
        // exist.
        assertTrue(TestDevice.settle(() -> content() instanceof AroundMeFragment && content().getView() != null
                && grid().getItemCount() > 0, 10000));
        SideMenuAdapter menu = (SideMenuAdapter) ((ListView) main.findViewById(R.id.sidemenu_drawer_listview)).getAdapter();
        // Position 3 naming Města shows that the side menu's categories have also arrived from the
        // backend, not only the grid.
        assertEquals("Města", menu.getCategory(3).name);
    }

    private void assertLoadedWithoutLocation() {
        waitForAroundMe();
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        // With no latitude argument the fragment was made for the no-location path, and the grid
        // then holds exactly WebcamsBackend.RANDOM_COUNT cards.
        assertFalse(content().getArguments().containsKey("latitude"));
        assertEquals(WebcamsBackend.RANDOM_COUNT, grid().getItemCount());
        assertEquals("Around me (no location)", main.getSupportActionBar().getTitle());
    }

    private void setProviders(boolean enabled) {
        LocationManager manager = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        // Turning both providers on or off together decides which branch the app takes once it has
        // permission.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    private void startAtPrague() {
        TestDevice.grantLocationPermission();
        TestDevice.giveLocation(50.0755, 14.4378);
        start();
        waitForAroundMe();
    }

    @Test
    public void permissionDenied_noLocationToastAndRandomWebcams() {
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 1 is the code the test hands back to onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // No toast before the answer shows that the no-location message comes from the denial
        // itself.
        assertNull(ShadowToast.getLatestToast());
        main.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast());
        assertLoadedWithoutLocation();
    }

    @Test
    public void cancelledRequestIsADenial_coarseAloneAGrant() {
        // A fix exists but no permission was granted beforehand, so start has to ask.
        TestDevice.giveLocation(50.0755, 14.4378);
        start();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions; // coarse, fine
        // An empty result array, as a cancelled request gives, must be treated like a denial.
        main.onRequestPermissionsResult(1, asked, new int[0]);
        assertLoadedWithoutLocation();
        // The shadow permission is granted before answering, so any later check by the app also
        // finds coarse granted.
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // With coarse alone the location is used: the title loses its no-location suffix and the
        // grid shows 13 cards.
        assertTrue(TestDevice.settle(() -> "Around me".equals(main.getSupportActionBar().getTitle()) && grid().getItemCount() == 13, 10000));
    }

    @Test
    public void noProviderEnabled_settingsCheckFails_loadsWithoutLocation() {
        TestDevice.grantLocationPermission();
        setProviders(false);
        start();
        assertEquals(main.getString(R.string.no_location), ShadowToast.getTextOfLatestToast()); // at once, no time-out
        assertLoadedWithoutLocation();
    }

    @Test
    public void noFixWithinFiveSeconds_timesOut_loadsWithoutLocation() {
        TestDevice.grantLocationPermission();
        setProviders(true);
        start();
        // After 4.8 s of device time there is still no toast and no content, so the app is still
        // waiting. assertLoadedWithoutLocation then settles past the time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertNull(ShadowToast.getLatestToast());
        assertNull(content());
        assertLoadedWithoutLocation();
    }

    @Test
    public void fixFromUpdates_cancelsTheTimeOut() {
        TestDevice.grantLocationPermission();
        setProviders(true);
        start();
        // A short settle lets the app register for updates before the fix arrives.
        TestDevice.settle(null, 300);
        TestDevice.giveLocation(49.2, 16.6);
        waitForAroundMe();
        // Idling 6 s runs past the point where the time-out would fire; no toast shows it was
        // cancelled once the fix came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertNull(ShadowToast.getLatestToast());
        // The argument carries the fix delivered during the run.
        assertEquals(49.2, content().getArguments().getDouble("latitude"), 1e-9);
    }

    @Test
    public void rationaleDialog_okRequestsPermissionAgain() {
        // With a rationale due for fine location, the app shows its dialog instead of requesting.
        shadowOf(TestDevice.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        start();
        TestDevice.settle(null, 300);
        // No request has been made yet; the request follows only the positive button.
        assertNull(shadowOf(main).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.location_rationale), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestDevice.settle(null, 300);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    /** Taps the grid's first card; returns the grid's webcams. */
    private List<Webcam> openCarousel() {
        // The list is read before tapping, because once the carousel replaces the grid, grid() no
        // longer finds it.
        List<Webcam> webcams = grid().getWebcams();
        RecyclerView view = content().getView().findViewById(R.id.my_recycler_view);
        // Position 0 must already be laid out, or findViewHolderForAdapterPosition returns null.
        view.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(TestDevice.settle(() -> content() instanceof PhotoCarouselFragment, 3000));
        return webcams;
    }

    @Test
    public void connectedCastDevice_getsTheCarouselImage() {
        startAtPrague();
        List<Webcam> webcams = openCarousel();
        Webcam webcam = webcams.get(0);
        VideoCastManager cast = BaseApplication.getInstance(main);
        MediaInfo before = cast.getRemoteMediaInformation();
        cast.connectDevice("Living room");
        MediaInfo media = cast.getRemoteMediaInformation();
        // assertNotSame only checks that connecting produced a different MediaInfo object.
        assertNotSame(before, media);
        assertEquals(webcam.url, media.getContentId());
        // Paging on casts the next image.
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        TestDevice.settle(null, 300);
        assertEquals(webcams.get(1).url, cast.getRemoteMediaInformation().getContentId());
        // While paused, the activity's callback is off the shared cast manager.
        long resumed = castCallbacksRun(cast);
        controller.pause();
        // After pause there is exactly one fewer run.
        assertEquals(resumed - 1, castCallbacksRun(cast));
    }

    private static long castCallbacksRun(VideoCastManager cast) {
        // Clearing first means the count covers only the connect below.
        ShadowLog.clear();
        cast.connectDevice("Living room");
        // Each run of MainActivity's callback is recognised by its "tryToGetCurrentImage" log
        // line.
        return ShadowLog.getLogsForTag("MainActivity").stream().filter(l -> l.msg.equals("tryToGetCurrentImage")).count();
    }

    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // matches needs the whole tag to equal one of the four names, so tags that merely
            // contain a name are dropped. Entries keep their log order.
            if (item.tag.matches("GAv4|FA|Answers|AppIndex")) out.add(item.tag + ": " + item.msg);
        }
        return out;
    }

    /** A GA hit with ga, followed at once by the FirebaseAnalytics and the Answers entries. */
    private static void assertThreeSinks(List<String> logs, String ga, String fa, String answers) {
        // Stopping two before the end keeps i + 1 and i + 2 in range. A GA entry among the last
        // two lines is never considered, so the test fails.
        for (int i = 0; i < logs.size() - 2; i++) {
            // The first GA entry containing ga decides: if the next two lines do not match, the
            // test fails instead of searching further.
            if (logs.get(i).startsWith("GAv4") && logs.get(i).contains(ga)) {
                assertTrue(logs.get(i + 1), logs.get(i + 1).startsWith("FA: event " + fa));
                assertTrue(logs.get(i + 2), logs.get(i + 2).startsWith("Answers: " + answers));
                return;
            }
        }
        fail(ga + " not in " + logs);
    }

    @Test
    public void categoryAndCarousel_logScreensEventsAndAppIndexViewActions() {
        startAtPrague();
        // Clearing after start leaves only the logs that the menu tap causes.
        ShadowLog.clear();
        ListView menu = main.findViewById(R.id.sidemenu_drawer_listview);
        // Position 3 is the Města category, as waitForAroundMe checked.
        menu.performItemClick(null, 3, 0);
        assertTrue(TestDevice.settle(() -> content() instanceof CategoryFragment && content().getView() != null
                && grid().getItemCount() == 4, 5000));
        List<String> logs = logs();
        // The app index start must be the very first of the filtered lines.
        assertTrue(logs.toString(), logs.get(0).startsWith("AppIndex: start http://schema.org/ViewAction \"Města\" android-app://cz.drasatia.webkamery/webcams/cat/1"));
        assertThreeSinks(logs, "&cd=CategoryFragment, &t=screenview}", "select_content", "content view CategoryFragment");
        assertThreeSinks(logs, "&t=event, &ea=Browse, &ec=Category, &el=Města}", "view_item", "custom Browse Category Města");
        // The log is cleared again so the carousel's entries are checked on their own.
        ShadowLog.clear();
        Webcam webcam = openCarousel().get(0);
        logs = logs();
        // The carousel's URI extends the category URI with the webcam id.
        assertTrue(logs.contains("AppIndex: start http://schema.org/ViewAction \"" + webcam.name + "\" android-app://cz.drasatia.webkamery/webcams/cat/1/" + webcam.id));
        assertThreeSinks(logs, "&cd=PhotoCarouselFragment, &t=screenview}", "select_content", "content view PhotoCarouselFragment");
    }
}
