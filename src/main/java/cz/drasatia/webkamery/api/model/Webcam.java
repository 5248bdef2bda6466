/*
 * Represents one webcam. It can be built from a WebcamSelection's current entry, from explicit
 * values, or rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel stores no field names, so a new field has to be added
 * to both. Helper methods give a LatLng for maps, a formatted distance, and a thumbnail URL that
 * falls back to the full URL.
 */
package cz.drasatia.webkamery.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import cz.drasatia.webkamery.data.WebcamSelection;
import cz.drasatia.webkamery.util.DistanceFormatter;

public class Webcam implements Parcelable {
    public int id;
    public String name;
    public String description;
    public String copyright;
    public String url;
    public String thumb_url;
    public Category category;
    public double lat;
    public double lon;
    public double distance;
    public double heading;

    /**
     * Passes the stored distance to DistanceFormatter, so units and rounding are decided by that
     * formatter.
     */
    public String getDistance(int decimals) {
        return DistanceFormatter.format(distance, decimals);
    }

    public Webcam(WebcamSelection ws) {
        name = ws.getName();
        url = ws.getUrl();
        thumb_url = ws.getThumbUrl();
        id = ws.getWebcamId();
        lat = ws.getLat();
        lon = ws.getLon();
        category = new Category(ws.getCategoryId(), ws.getCategoryName());
    }

    /**
     * This constructor leaves category null, so code that reads category fields must check for
     * webcams built this way.
     */
    public Webcam(String name, String url, String thumb_url, int id, double lat, double lon) {
        this.name = name;
        this.url = url;
        this.thumb_url = thumb_url;
        this.id = id;
        this.lat = lat;
        this.lon = lon;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lon);
    }

    /**
     * An empty thumbnail string counts as missing, which matches the thumbnail choice in
     * ApiHelper.
     */
    public String getThumbUrlIfPossible() {
        if (thumb_url != null && !thumb_url.isEmpty()) {
            return thumb_url;
        } else {
            return url;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.copyright);
        dest.writeString(this.url);
        dest.writeString(this.thumb_url);
        // The category is written as a nested Parcelable and read back with Category's class
        // loader. A null category is restored as null.
        dest.writeParcelable(this.category, 0);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.heading);
    }

    public Webcam() {
    }

    protected Webcam(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.copyright = in.readString();
        this.url = in.readString();
        this.thumb_url = in.readString();
        this.category = in.readParcelable(Category.class.getClassLoader());
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.distance = in.readDouble();
        this.heading = in.readDouble();
    }

    public static final Parcelable.Creator<Webcam> CREATOR = new Parcelable.Creator<Webcam>() {
        @Override
        public Webcam createFromParcel(Parcel source) {
            return new Webcam(source);
        }

        @Override
        public Webcam[] newArray(int size) {
            return new Webcam[size];
        }
    };
}
