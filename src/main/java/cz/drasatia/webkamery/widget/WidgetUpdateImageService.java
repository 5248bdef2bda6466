/*
 * Background job that loads a widget's thumbnail and pushes it to the home screen.
 * startImageUpdate enqueues an intent carrying a WidgetConfig. onHandleWork rebuilds the widget
 * layout, downloads the image with Glide, stamps the config with the current time, saves it and
 * updates the widget again, now with the timestamp button.
 */
package cz.drasatia.webkamery.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.core.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.data.AppPreferences;

import java.util.concurrent.ExecutionException;

public class WidgetUpdateImageService extends JobIntentService {

    /**
     * Injected in the constructor; used to save the config with its new last-updated time.
     */
    AppPreferences widgetConfigStore;

    public WidgetUpdateImageService() {
        WebcamApp.getAppComponent().inject(this);
    }

    public static void startImageUpdate(Context context, WidgetConfig webcamConfig) {
        // All work for this service is enqueued under the one fixed job id.
        enqueueWork(context, WidgetUpdateImageService.class, 123456,
                WebcamsWidgetProvider.createWidgetIntent(context, WidgetUpdateImageService.class, webcamConfig));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without the widget-id extra, such as one built from a null config, end here
        // without touching the widget.
        if (intent.getExtras() == null || !intent.getExtras().containsKey("widget-id")) {
            Log.e("WidgetUpdateService", "not enough info to start a service");
            return;
        }

        WidgetConfig webcamConfig = intent.getExtras().getParcelable("widget-id");

        if (webcamConfig == null) {
            Log.e("WidgetUpdateService", "webcamConfig null");
            return;
        }

        Log.i("WidgetUpdateService", "widgetId: " + webcamConfig.appWidgetId + " got webcam: " + webcamConfig.thumbUrl);

        // The layout is rebuilt from scratch because RemoteViews from the provider's earlier
        // update are not shared with this job.
        RemoteViews views = WebcamsWidgetProvider.buildRemoteViews(this, webcamConfig, WebcamsWidgetProvider.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        if (webcamConfig != null) {
            // get image
            Log.i("WidgetUpdateService", "loading image for: " + webcamConfig.thumbUrl);

            try {
                // submit().get() blocks this worker thread until the download finishes or fails.
                final Bitmap hdBitmap = com.bumptech.glide.Glide.with(getApplicationContext())
                        .asBitmap()
                        .load( webcamConfig.thumbUrl)
                        .submit()
                        .get();

                if (hdBitmap != null) {
                    views.setImageViewBitmap(R.id.grid_item_image, hdBitmap);

                    // update widget last access time
                    webcamConfig.setLastUpdated(System.currentTimeMillis());
                    // The saved config now has a last-updated time, so later provider updates show
                    // the timestamp too.
                    widgetConfigStore.saveWidget(webcamConfig);

                    WebcamsWidgetProvider.setupLastUpdated(this, webcamConfig, views, WebcamsWidgetProvider.class);

                    appWidgetManager.updateAppWidget(webcamConfig.appWidgetId, views);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
