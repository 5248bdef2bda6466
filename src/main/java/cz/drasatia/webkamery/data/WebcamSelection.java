/*
 * Holds a list of webcams with a current position and an enabled flag, and passes them between
 * components as a Parcelable. Each per-field getter reads the webcam at the current position, so
 * the list must be non-null and the position a valid index before any getter is called, or it
 * throws.
 */
package cz.drasatia.webkamery.data;

import android.os.Parcel;
import android.os.Parcelable;

import cz.drasatia.webkamery.api.model.Webcam;

import java.util.ArrayList;

public class WebcamSelection implements Parcelable {
  private ArrayList<Webcam> webcams;
  private int position;
  private boolean enabled = false;

  public Integer getCategoryId() {
    // Throws NullPointerException if the current webcam has no category, for example one built
    // with Webcam's six-argument constructor.
    return getWebcams().get(getPosition()).category.category_id;
  }

  public String getCategoryName() {
    return getWebcams().get(getPosition()).category.name;
  }

  public Integer getWebcamId() {
    return getWebcams().get(getPosition()).id;
  }
  public double getLat() {
    return getWebcams().get(getPosition()).lat;
  }
  public double getLon() {
    return getWebcams().get(getPosition()).lon;
  }
  public String getThumbUrl() {
    return getWebcams().get(getPosition()).thumb_url;
  }
  public String getName() {
    return getWebcams().get(getPosition()).name;
  }
  public String getUrl() {
    return getWebcams().get(getPosition()).url;
  }


  public void setPosition(int position) {
    this.position = position;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public int getPosition() {
    return position;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns the list itself rather than a copy, so changes made by the caller show up in this
   * selection.
   */
  public ArrayList<Webcam> getWebcams() {
    return webcams;
  }

  /**
   * position starts at 0 and enabled starts as false.
   */
  public WebcamSelection(ArrayList<Webcam> webcams) {
    this.webcams = webcams;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Each Webcam is written with its own writeToParcel. The Parcel constructor reads the list,
    // then the flag, then the position in this same order, and a null list is restored as null.
    dest.writeTypedList(this.webcams);
    dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    dest.writeInt(this.position);
  }

  protected WebcamSelection(Parcel in) {
    this.webcams = in.createTypedArrayList(Webcam.CREATOR);
    this.enabled = in.readByte() != 0;
    this.position = in.readInt();
  }

  public static final Parcelable.Creator<WebcamSelection> CREATOR = new Parcelable.Creator<WebcamSelection>() {
    public WebcamSelection createFromParcel(Parcel source) {
      return new WebcamSelection(source);
    }

    public WebcamSelection[] newArray(int size) {
      return new WebcamSelection[size];
    }
  };
}
