/*
 * Plain mutable record of a title, path, code, size and checked flag.
 */
package cn.ixdemex.datarecovery.model;

public class RecordInfo {
    public String title;
    public String path;
    public int code;
    public boolean checked;
    public int size;
}
