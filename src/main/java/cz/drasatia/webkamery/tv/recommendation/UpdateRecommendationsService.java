/*
 * Refreshes the TV recommendation cards from the user's saved favorites each time work is handed
 * to the service. onHandleWork stops early on non-TV devices or when there are no favorites.
 * Otherwise it copies each cursor row into a Webcam, shuffles the list and posts at most three
 * notifications through one shared RecommendationBuilder. Each card's thumbnail is fetched
 * synchronously with Glide, and a card whose image fails to load is not posted. Tapping a card
 * opens the detail screen, with the main screen on the back stack behind it.
 */
package cz.drasatia.webkamery.tv.recommendation;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import androidx.core.app.JobIntentService;
import android.util.Log;

import com.bumptech.glide.Glide;

import cz.drasatia.webkamery.R;
import cz.drasatia.webkamery.api.ApiHelper;
import cz.drasatia.webkamery.api.model.Category;
import cz.drasatia.webkamery.api.model.Webcam;
import cz.drasatia.webkamery.app.AnalyticsHelper;
import cz.drasatia.webkamery.app.WebcamApp;
import cz.drasatia.webkamery.provider.FavRepository;
import cz.drasatia.webkamery.tv.activity.TVDetailActivity;
import cz.drasatia.webkamery.tv.activity.TVMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

/**
 * UpdateRecommendationsService
 * <p>
 * Worker service that reads the user's favorite webcams and posts up to three of them,
 * picked randomly, to the recommendation row using the
 * {@link cz.drasatia.webkamery.tv.recommendation.RecommendationBuilder}.
 * <p>
 */
public class UpdateRecommendationsService extends JobIntentService {

    // set by UpdateRecommendationsInjector
    AnalyticsHelper analytics;

    /**
     * Fetched on the first work item that gets past the TV and empty checks, then reused by later
     * work items.
     */
    private NotificationManager notificationManager;

    public UpdateRecommendationsService() {
        // Injection runs in the constructor, so analytics is already set when onHandleWork logs
        // its event.
        WebcamApp.getAppComponent().inject(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        Log.d("RecommendationsService", "Updating recommendation cards");

        //check whether device is TV
        UiModeManager mManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if (mManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d("RecommendationsService", "Running on a TV Device");
            analytics.logEvent("TV", "UpdateRecommendations");
        } else {
            Log.d("RecommendationsService", "Running on a non-TV Device");
            return;
        }

        //get user favorite database
        ArrayList<Webcam> cams = new ArrayList<>();
        // Each row is read by column name; getColumnIndexOrThrow throws IllegalArgumentException
        // if a column is missing. When the cursor is empty, moveToFirst fails and cams stays
        // empty.
        Cursor data = FavRepository.queryFavorites(this);
        if (data.moveToFirst()) {
            Location loc = new Location("webcam");
            while (!data.isAfterLast()) {
                //cursor to category object
                Webcam w = new Webcam();
                w.name = data.getString(data.getColumnIndexOrThrow("Name"));
                Category c = new Category();
                c.name = data.getString(data.getColumnIndexOrThrow("CatName"));
                c.category_id = data.getInt(data.getColumnIndexOrThrow("CatId"));
                w.category = c;
                w.url = data.getString(data.getColumnIndexOrThrow("Url"));
                w.thumb_url = data.getString(data.getColumnIndexOrThrow("ThumbUrl"));
                w.lat = data.getDouble(data.getColumnIndexOrThrow("Lat"));
                w.lon = data.getDouble(data.getColumnIndexOrThrow("Lon"));
                w.id = data.getInt(data.getColumnIndexOrThrow("Id"));
                //set webcam lat
                loc.setLatitude(w.lat);
                loc.setLongitude(w.lon);
                //add webcam from database to list, not starting location service
                cams.add(w);

                data.moveToNext();
            }
        }
        data.close();

        // With no favorites, no cards are posted or removed.
        if (cams.size() == 0) {
            Log.w("RecommendationsService", "recommendations empty");
            return;
        }

        if (notificationManager == null)
            notificationManager = (NotificationManager) getApplicationContext()
                    .getSystemService(NOTIFICATION_SERVICE);

        RecommendationBuilder builder = new RecommendationBuilder()
                .setContext(getApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher);

        // Shuffling before taking the first three picks different favorites on each run; with two
        // favorites only two cards are posted.
        Collections.shuffle(cams);

        for (int i = 0; i < cams.size() && i < 3; i++) {
            //create notification
            Webcam w = cams.get(i);
            // The same builder is reused, so each setter overwrites the previous card's value.
            // Card id and notification id are i + 1, giving 1, 2, 3, so each run replaces the
            // cards posted at those ids last time. Priority is 3 - i - 1, giving 2, 1, 0, so the
            // first shuffled webcam ranks highest.
            RecommendationBuilder cardBuilder = builder
                    .setImageUrl(ApiHelper.getImageResizedThumbnailURL(w, 800, 600, w.id))
                    .setId(i + 1)
                    .setPriority(3 - i - 1)
                    .setTitle(w.name)
                    .setDescription(w.category.name)
                    .setIntent(buildContentIntent(w));
            Notification notification;
            //load image
            Bitmap bitmap = null;
            String pictureUrl = ApiHelper.getImageResizedThumbnailURL(w, 800, 600, w.id);
            try {
                // get() blocks until Glide has loaded and decoded an 800x600 bitmap. This is
                // workable because onHandleWork runs on a background worker thread.
                bitmap = Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(pictureUrl)
                        .submit(800, 600)
                        .get();
            } catch (InterruptedException e) {
                // The interrupt is restored for the caller.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // Either caught exception leaves bitmap null. That card is then skipped, and any
            // notification posted earlier under the same id stays in place.
            if (bitmap != null) {
                cardBuilder.setBitmap(bitmap);
                notification = cardBuilder.build();
                notificationManager.notify(i + 1, notification);
            }
        }
    }


    @SuppressLint("NewApi")
    private PendingIntent buildContentIntent(Webcam w) {
        //add webcam for detail screen
        Intent detail = new Intent(this, TVDetailActivity.class);
        detail.putExtra("detail-webcam", w);
        //build backlisteners
        TaskStackBuilder mBuilder = TaskStackBuilder.create(this);
        //set first activity to return (to be initiated)
        mBuilder.addParentStack(TVMainActivity.class);
        mBuilder.addNextIntent(detail);
        //overcome creating if extras are different
        detail.setAction(String.valueOf(w.id));
        //create intent from taskstack >>>>
        return mBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
