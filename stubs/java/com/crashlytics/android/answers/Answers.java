// Stand-in for the Answers kit (Fabric is a server that can't be had here): logs each event.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    /**
     * Only writes to logcat; the real kit queues the event for upload.
     */
    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "content view " + event);
    }
}
