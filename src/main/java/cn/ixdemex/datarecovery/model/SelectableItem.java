/*
 * Label with selected and visible flags, all set by the constructor and left public and mutable.
 */
package cn.ixdemex.datarecovery.model;

public class SelectableItem {
    public String label;
    public boolean selected;
    public boolean visible;

    public SelectableItem(String label, boolean selected, boolean visible) {
        this.label = label;
        this.selected = selected;
        this.visible = visible;
    }
}
