package cz.drasatia.webkamery.app;

import android.app.Application;
import android.content.Context;

import com.google.b.a.a.d_2;

import cz.drasatia.webkamery.R;

public class BaseApplication extends Application {
  private static String appId;

  @Override
  public void onCreate() {
    super.onCreate();
    // appId is only set here. getInstance called before onCreate passes null.
    appId = getString(R.string.app_id);
  }

  private static d_2 instance = null;

  /**
   * Created once with the first context. Every call still repeats a(context) and c(true).
   */
  public static d_2 getInstance(Context context) {
    if (instance == null) {
      instance = d_2.a(context, appId, null, null);
    }
    instance.a(context);
    instance.c(true);
    return instance;
  }
}
