/*
 * Serializable entry holding a path, a file name, a thumbnail path, an image count and position
 * indices.
 */
package cn.ixdemex.datarecovery.model;

import java.io.Serializable;

public class WWImgFdBean implements Serializable {

    /**
     * A fixed ID keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 6645873496414509455L;

    /** 导入图片个数*/
    public int pisNum = 0;
    public String path;
    public String fileName;

    public int selectPosition;
    public int position;

    public int _id;

    public String thumbnailsPath;
}
