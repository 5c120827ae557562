/*
 * Pairs a name and a title with an int type; the constructor sets all three, and each has a
 * setter, so instances stay mutable.
 */
package cn.ixdemex.datarecovery.model;

public class TypedName {
    private String name;
    private String title;
    private int type;

    public TypedName(String name, String title, int type){
        this.name = name;
        this.title = title;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    /**
     * The type value gets no range check here.
     */
    public void setType(int type) {
        this.type = type;
    }
}
