/*
 * Collects the fields of one recommendation card through chained setters, each storing a value and
 * returning this. The Notification is made only when build is called. Nothing is checked along the
 * way: a field never set stays 0 or null and is passed to the notification as it is.
 */
package cz.drasatia.webkamery.tv.recommendation;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

/**
 * Builds one card of the TV home screen's recommendations row as a notification.
 */
public class RecommendationBuilder {
    private Context context;
    private int smallIcon;
    private String imageUrl;
    private int id;
    private int priority;
    private String title;
    private String description;
    private PendingIntent intent;
    private Bitmap bitmap;

    public RecommendationBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public RecommendationBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public RecommendationBuilder setId(int id) {
        this.id = id;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        this.intent = intent;
        return this;
    }

    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * Every field is read at this moment, so a setter called after build only affects later
     * builds.
     */
    public Notification build() {
        Bundle extras = new Bundle();
        // The image URL goes in as the background image extra, separately from the bitmap.
        extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, imageUrl);

        // The one bitmap is used twice, as the large icon and as the big picture. The card is
        // ongoing, local only and in the recommendation category.
        return new NotificationCompat.BigPictureStyle(
                new NotificationCompat.Builder(context)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setPriority(priority)
                        .setLocalOnly(true)
                        .setOngoing(true)
                        .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                        .setLargeIcon(bitmap)
                        .setSmallIcon(smallIcon)
                        .setContentIntent(intent)
                        .setExtras(extras))
                .bigPicture(bitmap)
                .build();
    }
}
