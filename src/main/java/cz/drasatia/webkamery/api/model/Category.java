/*
 * Holds one category as the backend returns it, and lets Android pass it between components as a
 * Parcelable.
 */
package cz.drasatia.webkamery.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One backend category; category_type 0 DEF, 1 HOR, 2 DOP (see CategoryIconMapper).
 */
public class Category implements Parcelable {
    public int category_id;
    public String name;
    public int category_type;
    public int category_count;

    public Category() {
    }

    /**
     * Leaves category_type and category_count at 0.
     */
    public Category(int category_id, String name) {
        this.category_id = category_id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the parcel layout. The Parcel constructor below must read int,
        // string, int, int in exactly this sequence, or every later field is read from the wrong
        // bytes.
        dest.writeInt(this.category_id);
        dest.writeString(this.name);
        dest.writeInt(this.category_type);
        dest.writeInt(this.category_count);
    }

    protected Category(Parcel in) {
        this.category_id = in.readInt();
        this.name = in.readString();
        this.category_type = in.readInt();
        this.category_count = in.readInt();
    }

    /**
     * Android calls CREATOR to rebuild single instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
