/*
 * Per-widget record of which webcam a home-screen widget shows. It holds the ids, names and
 * thumbnail URL, plus the time of the last successful image load. It is parcelable so it can
 * travel inside intents to WidgetUpdateImageService.
 */
package cz.drasatia.webkamery.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;

public class WidgetConfig implements Parcelable {
    public int categoryId;
    public int webcamId;
    public String webcamName;
    public String categoryName;
    public String thumbUrl;
    public int appWidgetId;
    /**
     * Milliseconds since the epoch. It stays null until an image has been loaded, and the
     * timestamp view is hidden while it is null.
     */
    public Long lastUpdated;

    public WidgetConfig(int categoryId, int webcamId, String webcamName, String categoryName, String thumbUrl, int appWidgetId) {
        this.categoryId = categoryId;
        this.webcamId = webcamId;
        this.webcamName = webcamName;
        this.categoryName = categoryName;
        this.thumbUrl = thumbUrl;
        this.appWidgetId = appWidgetId;
    }

    public WidgetConfig() {}

    public Uri getUri() {
        return Uri.parse("webcams://cat/" + this.categoryId + "/" + this.webcamId);
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String formatLastUpdated(Context context) {
        // A null result here matches setupLastUpdated, which only formats once the value is set.
        if (lastUpdated == null) return null;

        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        Date date = new Date(lastUpdated);

        // Date and time use the device's locale formats, joined by one space.
        return dateFormat.format(date) + " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must exactly match the read order in the Parcel constructor, or fields
        // get swapped.
        dest.writeInt(this.appWidgetId);
        dest.writeInt(this.webcamId);
        dest.writeInt(this.categoryId);
        dest.writeString(this.webcamName);
        dest.writeString(this.categoryName);
        dest.writeString(this.thumbUrl);
        // writeValue is used so that a null Long survives the round trip.
        dest.writeValue(this.lastUpdated);
    }

    public static final Parcelable.Creator<WidgetConfig> CREATOR = new Parcelable.Creator<WidgetConfig>() {
        public WidgetConfig createFromParcel(Parcel source) {
            return new WidgetConfig(source);
        }

        public WidgetConfig[] newArray(int size) {
            return new WidgetConfig[size];
        }
    };

    protected WidgetConfig(Parcel in) {
        this.appWidgetId = in.readInt();
        this.webcamId = in.readInt();
        this.categoryId = in.readInt();
        this.webcamName = in.readString();
        this.categoryName = in.readString();
        this.thumbUrl = in.readString();
        // The boxed Long is read back with the class loader that holds Long.
        this.lastUpdated = (Long) in.readValue(Long.class.getClassLoader());
    }
}
