/*
 * Serializable file entry with name, boxed size (may be null), path, time text and two flags.
 */
package cn.ixdemex.datarecovery.model;

import java.io.Serializable;

public class WWFileModel implements Serializable {

    public String name;
    public Long size;
    public String path;
    public String time;
    public boolean isCheck;
    public boolean isVisiable;
}
