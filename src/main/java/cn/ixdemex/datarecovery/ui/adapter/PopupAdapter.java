/*
 * Lists labelled filter options for a popup and keeps the clicked label marked while clearing the
 * rest. A click first passes the chosen item to the host scanning activity, then sets each entry's
 * selected flag by comparing labels, and finally rebinds the whole list.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.SelectableItem;
import cn.ixdemex.datarecovery.ui.WWScanningActivity;

import java.util.List;

public class PopupAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SelectableItem> items;

    public PopupAdapter(Context context, List<SelectableItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Keeps the caller's list reference itself, so changes the caller later makes to that list
     * show up after the next notify.
     */
    public void setItems(List<SelectableItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PopupViewHolder(LayoutInflater.from(context).inflate(R.layout.popu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectableItem item = items.get(position);
        PopupViewHolder viewHolder = (PopupViewHolder) holder;
        viewHolder.name.setText(item.label);
        viewHolder.status.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        // Setting the text view's selected state lets its styling follow the selection, alongside
        // the status icon.
        viewHolder.name.setSelected(item.selected);
        viewHolder.itemLayout.setOnClickListener(
                view -> onItemClick(item, view)
        );
    }

    private void onItemClick(SelectableItem item, View view) {
        // The host is told only when the context is the scanning activity; with any other context
        // the click just updates the marks.
        if (context instanceof WWScanningActivity) {
            ((WWScanningActivity) context).onFilterSelected(item);
        }

        // Matching is by label through TextUtils.equals, which treats two nulls as equal, so every
        // entry sharing the clicked label becomes selected. For example, with labels A, B, A and a
        // click on the first A, entries 0 and 2 are marked.
        for (int i = 0; i < items.size(); i++) {
            SelectableItem entry = items.get(i);
            if (TextUtils.equals(entry.label, item.label)) {
                entry.selected = true;
            } else {
                entry.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class PopupViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView status;
        public RelativeLayout itemLayout;

        public PopupViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            status = view.findViewById(R.id.iv_status);
            itemLayout = view.findViewById(R.id.relative_item);
        }
    }

}
