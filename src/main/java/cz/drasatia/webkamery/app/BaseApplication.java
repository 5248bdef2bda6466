/*
 * Reads the app id string at startup and gives out one shared cast manager created with that id.
 * onCreate must run before the first getInstance call, because the manager is initialized with
 * appId.
 */
package cz.drasatia.webkamery.app;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import cz.drasatia.webkamery.R;

public class BaseApplication extends Application {
  private static String appId;

  @Override
  public void onCreate() {
    super.onCreate();
    // appId is static so that the static getInstance can read it, and it stays null until this
    // line runs.
    appId = getString(R.string.app_id);
  }

  private static VideoCastManager instance = null;

  /**
   * Created once with the first context. Every call still repeats setContext(context) and
   * setStopOnDisconnect(true).
   */
  public static VideoCastManager getInstance(Context context) {
    if (instance == null) {
      instance = VideoCastManager.initialize(context, appId, null, null);
    }
    instance.setContext(context);
    instance.setStopOnDisconnect(true);
    return instance;
  }
}
