/*
 * Image entry holding a path, a selection flag, creation time, size and visibility, made
 * Parcelable so it can pass between Android components. Only the path and the two flags go into
 * the parcel. Identity rests on the path alone.
 */
package cn.ixdemex.datarecovery.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class WWHisImgModel implements Parcelable {

    private String path;
    private boolean selected;
    private long createTime;
    private long size;
    public boolean visible;

    /**
     * Android calls this CREATOR to rebuild entries from a parcel.
     */
    public static final Creator<WWHisImgModel> CREATOR = new Creator<WWHisImgModel>() {
        @Override
        public WWHisImgModel createFromParcel(Parcel source) {
            return new WWHisImgModel(source);
        }

        @Override
        public WWHisImgModel[] newArray(int size) {
            return new WWHisImgModel[size];
        }
    };

    private WWHisImgModel(Parcel in) {
        // createTime and size are not parcelled, so they arrive here as 0.
        path = in.readString();
        // Reads must follow the write order in writeToParcel: path, then selected, then visible.
        selected = in.readByte() != 0;
        visible = in.readByte() != 0;
    }

    public WWHisImgModel() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        // Entries with the same path are equal whatever their flags, time or size, and
        // TextUtils.equals treats two null paths as equal.
        if (o instanceof WWHisImgModel)
            return TextUtils.equals(((WWHisImgModel) o).path, path);
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null path hashes to 0, like every other null-path entry.
        return path == null ? 0 : path.hashCode();
    }
}
