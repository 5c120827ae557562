/*
 * Callbacks for a tap and a long press on the item at a given position.
 */
package cn.ixdemex.datarecovery.listener;

import android.view.View;

public interface OnViewActionListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, final int position);

}
