// Stand-in for the cast companion library's VideoCastManager. There is no cast device here: it is
// not connected until connectDevice is called (as the route chooser would), which tells the
// consumers onApplicationConnected; loadMedia then records the media.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoCastManager extends BaseCastManager {
    private static VideoCastManager instance;
    private final Set<VideoCastConsumer> consumers = new LinkedHashSet<>();
    private boolean connected;
    private MediaInfo remoteMedia;

    /**
     * Every argument is ignored here; the real initialize sets up the singleton with them.
     */
    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (instance == null) instance = new VideoCastManager();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        // Only looks the item up; the real method also attaches a route-chooser action provider to
        // it.
        return menu.findItem(menuResourceId);
    }

    public void addVideoCastConsumer(VideoCastConsumer listener) {
        consumers.add(listener);
    }

    public void removeVideoCastConsumer(VideoCastConsumer listener) {
        consumers.remove(listener);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Stand-in only: a cast device named deviceName was chosen and the receiver app launched. */
    public void connectDevice(String deviceName) {
        Log.i("VideoCastManager", "connected to " + deviceName);
        connected = true;
        for (VideoCastConsumer consumer : consumers) {
            consumer.onApplicationConnected(new ApplicationMetadata(), "session:" + deviceName, true);
        }
    }

    /**
     * autoPlay and position are ignored; nothing is sent to a receiver or played.
     */
    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!connected) throw new NoConnectionException();
        Log.i("VideoCastManager", "loadMedia " + media.getContentId());
        remoteMedia = media;
    }

    public MediaInfo getRemoteMediaInformation() {
        return remoteMedia;
    }
}
