// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (FCM is a server that can't be
// had here): turns each intent it is started with into a RemoteMessage for onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        // Runs on the main thread, as onStartCommand does; the real service calls
        // onMessageReceived on a background thread.
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
