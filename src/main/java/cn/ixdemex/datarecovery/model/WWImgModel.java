/*
 * Plain serializable holder filled by the scan and read by the result grid. The getters and
 * setters only store and return the fields, with no checks.
 */
package cn.ixdemex.datarecovery.model;

import java.io.Serializable;

/**
 * One picture found by a scan: its file path, size in bytes, last-modified time, the picture bytes
 * when it was cut out of a cache file, and the select and visible flags of the result grid.
 */
public class WWImgModel implements Serializable {

    private String path;
    private long size;
    private long time;
    /**
     * Held by reference: getImg and setImg do not copy the array, so changes through either side
     * are shared. The array is also serialized together with the object.
     */
    private byte[] img;
    private boolean select;
    private boolean visiable;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte[] getImg() {
        return img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isVisiable() {
        return visiable;
    }

    public void setVisiable(boolean visiable) {
        this.visiable = visiable;
    }
}
