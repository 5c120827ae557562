/*
 * Gives every grid item an equal gap on each side, converting the dp spacing to pixels by the
 * screen density each time offsets are asked for.
 */
package cn.ixdemex.datarecovery.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for the home screen's function grid: the space is given in dp, and each item gets half of
 * it on every side, so neighbours stand one space apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spaceDp;

    public SpaceItemDecoration(int spaceDp) {
        this.spaceDp = spaceDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = Math.round(spaceDp * view.getResources().getDisplayMetrics().density);
        // An odd pixel count splits unevenly: space 5 gives 2 on the left and top and 3 on the
        // right and bottom, so two neighbouring items still sit exactly 5 px apart.
        int half = space / 2;
        outRect.set(half, half, space - half, space - half);
    }
}
