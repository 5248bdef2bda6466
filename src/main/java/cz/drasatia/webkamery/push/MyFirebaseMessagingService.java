/*
 * Turns each incoming push message into a local notification unless the user has turned
 * notifications off in the default preferences. The message's title and body fill the
 * notification, and tapping it opens MainActivity and dismisses it.
 */
package cz.drasatia.webkamery.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyFirebaseMessagingService.this);
        // Defaults to true, so notifications show until the preference is first set to false.
        Boolean notificationsEnabled = sp.getBoolean(
                getResources().getString(R.string.pref_key_notifications), true);

        final NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(MyFirebaseMessagingService.this);

        if(!notificationsEnabled){
            return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        if(remoteMessage.getNotification().getTitle() == null){
            // Falls back to the app name when the push carries no title.
            mBuilder.setContentTitle(getString(R.string.app_name));
        }else{
            mBuilder.setContentTitle(remoteMessage.getNotification().getTitle());
        }
        mBuilder.setContentText(remoteMessage.getNotification().getBody());
        mBuilder.setSmallIcon(R.drawable.ic_stat_push_icon);
        // Request code 0 and flags 0 make every push reuse the same pending intent for
        // MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), 0);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        Notification pushNotification = mBuilder.build();
        // Math.random() * 10000 rounds to an id from 0 to 10000, so most pushes get their own
        // notification, while a repeated id replaces the earlier one.
        int randomId = (int) Math.round(Math.random() * 10000);
        mNotifyMgr.notify(randomId, pushNotification);
    }
}
