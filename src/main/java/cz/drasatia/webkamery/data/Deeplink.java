/*
 * Carries a category id and an optional webcam id between Android components as a Parcelable. A
 * webcam id of zero, which the one-argument constructor sets, means no webcam, and hasWebcam
 * treats negative ids as no webcam too.
 */
package cz.drasatia.webkamery.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Deeplink implements Parcelable {
    private int catId;
    private int webcamId;

    public Deeplink(int catId) {
        this.catId = catId;
        this.webcamId = 0;
    }

    public Deeplink(int catId, int webcamId) {
        this.catId = catId;
        this.webcamId = webcamId;
    }

    public int getWebcamId() {
        return webcamId;
    }

    public int getCatId() {
        return catId;
    }

    @Override
    public String toString() {
        return "deeplink catId: " + catId + " webcamId:" + webcamId;
    }

    public boolean hasWebcam() {
        return webcamId > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // catId is written first and then webcamId, and the Parcel constructor must read them in
        // the same order.
        dest.writeInt(this.catId);
        dest.writeInt(this.webcamId);
    }

    protected Deeplink(Parcel in) {
        this.catId = in.readInt();
        this.webcamId = in.readInt();
    }

    public static final Parcelable.Creator<Deeplink> CREATOR = new Parcelable.Creator<Deeplink>() {
        public Deeplink createFromParcel(Parcel source) {
            return new Deeplink(source);
        }

        public Deeplink[] newArray(int size) {
            return new Deeplink[size];
        }
    };
}
