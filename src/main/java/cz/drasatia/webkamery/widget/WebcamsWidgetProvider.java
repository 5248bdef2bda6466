/*
 * Draws the webcam home-screen widgets. onUpdate and the configuration screen call updateWidget,
 * which reads the stored WidgetConfig, builds the layout, pushes it to AppWidgetManager and queues
 * WidgetUpdateImageService to fetch the thumbnail. Once a config has a last-updated time,
 * setupLastUpdated shows that time and makes it a broadcast button. onDeleted drops the stored
 * configs of removed widgets.
 */
package cz.drasatia.webkamery.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.data.AppPreferences;

/**
 * Implementation of App Widget functionality.
 */
public class WebcamsWidgetProvider extends AppWidgetProvider {

    /**
     * Injected in the constructor and used only to obtain the AppPreferences instance.
     */
    Gson gson;

    public WebcamsWidgetProvider() {
        WebcamApp.getAppComponent().inject(this);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        // One store is fetched once and then shared by every widget in the loop.
        AppPreferences store = AppPreferences.getInstance(context, gson);
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidget(context, store, appWidgetManager, appWidgetId, getClass());
        }
    }

    /**
     * The cls argument is the class that receives the timestamp broadcast, so the configuration
     * screen passes WebcamsWidgetProvider.class explicitly.
     */
    public static void updateWidget(Context context, AppPreferences store, AppWidgetManager appWidgetManager, int appWidgetId, Class cls) {
        // Construct the RemoteViews object
        Log.i("WebcamsWidgetProvider", "update widget id: " + appWidgetId);

        // If no config is stored for this id, the widget gets the bare layout, and that null
        // config is still handed to the image service.
        WidgetConfig webcamConfig = store.getWidget(appWidgetId);

        RemoteViews views = buildRemoteViews(context, webcamConfig, cls);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Update image
        WidgetUpdateImageService.startImageUpdate(context, webcamConfig);
    }

    /**
     * The layout is built fresh on each call. Text, the click target and the timestamp are filled
     * only when a config exists.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetConfig webcamConfig, Class cls) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.webcams_appwidget);

        if (webcamConfig != null) {
            // start act on click
            Intent intent = new Intent(Intent.ACTION_VIEW, webcamConfig.getUri());
            views.setOnClickPendingIntent(R.id.grid_item_wrapper, PendingIntent.getActivity(context, 0, intent, 0));

            views.setTextViewText(R.id.grid_item_title, webcamConfig.webcamName);
            views.setTextViewText(R.id.grid_item_category, webcamConfig.categoryName);

            WebcamsWidgetProvider.setupLastUpdated(context, webcamConfig, views, cls);
        }
        return views;
    }

    /**
     * The whole config travels as a Parcelable under the key widget-id, which is the extra that
     * WidgetUpdateImageService reads.
     */
    public static Intent createWidgetIntent(Context context, Class cls, WidgetConfig webcamConfig) {
        Intent myIntent = new Intent(context, cls);
        myIntent.setAction("widget-action");
        myIntent.putExtra("widget-id", webcamConfig);

        return myIntent;
    }

    /**
     * webcamConfig is dereferenced at once, so callers must pass a non-null config.
     */
    public static void setupLastUpdated(Context context, WidgetConfig webcamConfig, RemoteViews views, Class cls) {
        Log.i("WebcamsWidgetProvider", "setupLastUpdated: " + webcamConfig.appWidgetId + " url: " + webcamConfig.thumbUrl);

        if (webcamConfig.getLastUpdated() != null) {
            views.setViewVisibility(R.id.grid_item_time, View.VISIBLE);
            views.setTextViewText(R.id.grid_item_time, webcamConfig.formatLastUpdated(context));

            // intent on widget of type cls
            Intent myIntent = createWidgetIntent(context, cls, webcamConfig);

            // pending intent
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(context, webcamConfig.appWidgetId, myIntent, 0);

            // The request code is the widget id because PendingIntent matching ignores extras.
            // With one shared code, every widget's timestamp button would carry the same config.
            views.setOnClickPendingIntent(R.id.grid_item_time, pendingIntent);
        } else {
            views.setViewVisibility(R.id.grid_item_time, View.GONE);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate and onDeleted.
        super.onReceive(context, intent);
        if ("widget-action".equals(intent.getAction())) {
            // nothing is done for the widget's own action
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        AppPreferences widgetStore = AppPreferences.getInstance(context, gson);
        for (int i = 0; i < appWidgetIds.length; i++) {
            widgetStore.removeWidget(appWidgetIds[i]);
        }
        // The whole configuration list is written back once, after all the ids have been removed.
        widgetStore.saveWidgetConfig(widgetStore.getWidgetConfig());
    }
}
