/*
 * Opens the settings screen from a running main activity, changes units, grid size and
 * notifications, opens the translators dialog, and then checks that the main grid and push
 * handling follow the new values. CarouselTest.start launches main, and the Settings menu item's
 * intent is used to build SettingsActivity. The list field must be set from that activity before
 * tap() is used. Main is stopped while the settings are open and then restarted.
 */
package cz.drasatia.webkamery.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;
import cz.drasatia.webkamery.activity.SettingsActivity;
import cz.drasatia.webkamery.push.MyFirebaseMessagingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
    private ListView list;

    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    /** Taps a row; with a choice, picks that entry in its dialog. */
    private AlertDialog tap(int row, int choice) {
        // Clicks the row by position without a view.
        list.performItemClick(null, row, 0);
        // For a row that opens no dialog, this is whatever dialog opened last; callers pass -1
        // then and use nothing from it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (choice >= 0) {
            dialog.getListView().performItemClick(null, choice, choice);
            dialog.dismiss(); // as the tapped entry does on a device
        }
        TestDevice.settle(null, 200);
        return dialog;
    }

    private int notifications() {
        // Builds a new service for each call and delivers a message with only a body. It returns
        // how many notifications are active in total, not how many this call added.
        Robolectric.buildService(MyFirebaseMessagingService.class).create()
                .withIntent(new Intent().putExtra("gcm.notification.body", "New webcams")).startCommand(0, 1);
        return shadowOf((NotificationManager) TestDevice.app().getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void settingsChangeGridsAndShowTranslators() {
        ActivityController<MainActivity> main = CarouselTest.start();
        // The third visible text of the grid is a distance, in kilometres before any settings
        // change.
        assertEquals("1.8km", TestDevice.visibleTexts(CarouselTest.grid()).get(2));
        // One notification is posted while notifications are on.
        assertEquals(1, notifications());
        CarouselTest.click(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped, as it would be behind the settings screen.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        list = settings.findViewById(android.R.id.list);
        tap(0, 1); // units: miles
        tap(1, 1); // size: small
        tap(3, -1); // notifications off
        // Row 4 shows the translators in a dialog.
        AlertDialog translators = tap(4, -1);
        assertEquals("Czech: the author\nEnglish: the author\n", shadowOf(translators).getMessage());

        // Main resumes with the new preferences.
        main.restart().start().resume();
        TestDevice.settle(null, 500);
        // The small size setting gives 4 columns.
        assertEquals(4, ((GridLayoutManager) CarouselTest.grid().getLayoutManager()).getSpanCount());
        // Miles: 1.8 km / 1.609 ≈ 1.1 mi.
        assertEquals("1.1mi", TestDevice.visibleTexts(CarouselTest.grid()).get(2));
        // Still one, so the message sent with notifications off posted nothing.
        assertEquals(1, notifications());
    }
}
