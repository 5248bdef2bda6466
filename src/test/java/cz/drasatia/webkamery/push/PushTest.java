/*
 * Delivers Firebase message intents straight to MyFirebaseMessagingService and checks the
 * notifications it posts through the NotificationManager shadow. deliver() returns every
 * notification posted so far, so counts grow across deliveries within a test. Switching the
 * notifications preference off must stop new ones. A second test runs the instance-id service and
 * checks its log line.
 */
package cz.drasatia.webkamery.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.TestDevice;
import cz.drasatia.webkamery.activity.MainActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @BeforeClass
    public static void backend() throws Exception {
        TestDevice.startBackend();
    }

    /** Delivers an FCM message intent to the service as the platform does; returns all notifications posted. */
    private static List<Notification> deliver(String title, String body) {
        // The gcm.notification extras carry the notification title and body.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(TestDevice.app(), MyFirebaseMessagingService.class)
                .putExtra("from", "123").putExtra("gcm.notification.body", body);
        if (title != null) message.putExtra("gcm.notification.title", title);
        // A new service instance is created and started for each message.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) TestDevice.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void messagePostsNotificationUnlessSwitchedOff() {
        // The title and body are passed through into the notification unchanged.
        List<Notification> posted = deliver("Nová kamera", "Sněžka je zpět");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Nová kamera", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sněžka je zpět", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_push_icon, n.getSmallIcon().getResId());
        // The notification is dismissed when tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping it starts MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        posted = deliver(null, "Bez titulku");
        // Cumulative: the first notification plus this one.
        assertEquals(2, posted.size());
        // Without a title, the notification falls back to the app name.
        assertTrue(posted.stream().anyMatch(p -> TestDevice.app().getString(R.string.app_name)
                .equals(p.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));

        // commit() writes the preference synchronously, so the next delivery sees notifications as
        // off.
        PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit()
                .putBoolean(TestDevice.app().getString(R.string.pref_key_notifications), false).commit();
        // Still two, so the message was dropped.
        assertEquals(2, deliver("Vypnuto", "nic").size());
    }

    @Test
    public void tokenRefreshRuns() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The log shows a fixed placeholder instead of the token.
        assertEquals("Refreshed token: <hidden>", ShadowLog.getLogsForTag("InstanceIdService").get(0).msg);
    }
}
