/*
 * Keeps the list of widget configurations in memory and stores it as one JSON string in a private
 * SharedPreferences file, using the injected Gson to convert in both directions. The list is
 * loaded once in init. saveWidget replaces or appends an entry by appWidgetId and writes the whole
 * list back, while getWidget and removeWidget work only on the in-memory copy. getInstance returns
 * one instance per process, guarded by a static lock that putString also uses.
 */
package cz.drasatia.webkamery.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.widget.WidgetConfig;
import cz.drasatia.webkamery.widget.WidgetConfigList;

import java.util.Iterator;

public class AppPreferences {
  private static AppPreferences instance = null;
  private static final  Object lock = new Object();

  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  private Context context;

  private final Gson gson;

  private WidgetConfigList widgetConfig;

  public AppPreferences(Context context, Gson gson) {
    this.context = context;
    this.gson = gson;
    init();
  }

  public static AppPreferences getInstance(Context context, Gson gson) {
    synchronized (lock) {
      if (instance == null) {
        instance = new AppPreferences(context, gson);
      }
      return instance;
    }
  }

  private void init() {
    prefs = context.getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
    // widgetConfig is still null at this point, so getWidgetConfig reads from storage; if no JSON
    // is stored yet, it starts from a new WidgetConfigList.
    widgetConfig = getWidgetConfig();
  }

  public void saveWidget(WidgetConfig w) {
    for (int i=0; i<widgetConfig.widgets.size(); i++) {
      WidgetConfig w2 = widgetConfig.widgets.get(i);
      // Entries match only by appWidgetId, so saving a config whose id already exists replaces
      // that entry in place and keeps the list order.
      if (w2.appWidgetId == w.appWidgetId) {
        Log.i("AppPreferences", "found widgetId: " + w.appWidgetId + " UPDATE");
        widgetConfig.widgets.set(i, w);
        saveWidgetConfig(widgetConfig);
        return;
      }
    }
    Log.i("AppPreferences", "found widgetId: " + w.appWidgetId + " ADD");
    widgetConfig.widgets.add(w);
    saveWidgetConfig(widgetConfig);
  }

  public WidgetConfig getWidget(int widgetId) {
    for (WidgetConfig w : widgetConfig.widgets) {
      if (w.appWidgetId == widgetId) {
        return w;
      }
    }
    return null;
  }

  public void removeWidget(int widgetId) {
    Iterator<WidgetConfig> wIterator = widgetConfig.widgets.iterator();
    while (wIterator.hasNext()) {
      WidgetConfig w = wIterator.next();
      if (w.appWidgetId == widgetId) {
        // Removal changes only the in-memory list; the stored JSON keeps the widget until the next
        // saveWidget or saveWidgetConfig call writes the list.
        wIterator.remove();
      }
    }
  }

  public WidgetConfigList getWidgetConfig() {
    if (widgetConfig == null) {
      String json = prefs.getString(getString(R.string.pref_key_widget_config), null);
      if (json == null) {
        return new WidgetConfigList();
      }
      return gson.fromJson(json, WidgetConfigList.class);
    }
    return widgetConfig;
  }

  public void saveWidgetConfig(WidgetConfigList config) {
    String json = gson.toJson(config);
    // The in-memory list is replaced before the write so that reads see the new config at once,
    // while apply writes to disk in the background.
    this.widgetConfig = config;
    putString(getString(R.string.pref_key_widget_config), json);
  }

  private String getString(int key) {
    return context.getString(key);
  }


  public void putString(String key, String value) {
    synchronized (lock) {
      editor = prefs.edit();
      editor.putString(key, value);
      editor.apply();
    }
  }
}
