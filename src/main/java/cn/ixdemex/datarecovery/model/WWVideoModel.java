/*
 * Video entry with size, path, thumbnail bitmap and checked, selected, visible and favorite flags,
 * made Parcelable so it can pass between Android components.
 */
package cn.ixdemex.datarecovery.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class WWVideoModel implements Parcelable {

    public long size;
    public String path;
    public boolean checked;
    public Bitmap thumbnail;
    public boolean selected;
    public boolean visible;
    public boolean favorite;


    public static final Creator<WWVideoModel> CREATOR = new Creator<WWVideoModel>() {
        @Override
        public WWVideoModel createFromParcel(Parcel source) {
            return new WWVideoModel(source);
        }

        @Override
        public WWVideoModel[] newArray(int size) {
            return new WWVideoModel[size];
        }
    };

    /**
     * Empty constructor for building entries directly and then setting the public fields.
     */
    public WWVideoModel() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a field added to one side
     * must be added to both, or later fields read the wrong bytes.
     */
    protected WWVideoModel(Parcel in) {
        size = in.readLong();
        path = in.readString();
        checked = in.readByte() != 0;
        // The thumbnail travels inside the parcel as a Bitmap and is rebuilt with Bitmap's class
        // loader.
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        selected = in.readByte() != 0;
        visible = in.readByte() != 0;
        favorite = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeString(path);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeParcelable(thumbnail, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }
}
