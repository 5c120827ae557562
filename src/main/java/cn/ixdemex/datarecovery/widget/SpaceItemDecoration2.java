/*
 * Gives every item an equal gap on each side, taking the spacing as pixels with no density
 * conversion.
 */
package cn.ixdemex.datarecovery.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing in pixels (callers pass a dimension already in px): each item gets half of it on every
 * side, so neighbours stand one space apart.
 */
public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration2(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The right and bottom take the remainder, so space 7 yields 3 and 4 and neighbouring
        // items sit exactly 7 px apart.
        int half = space / 2;
        outRect.set(half, half, space - half, space - half);
    }
}
