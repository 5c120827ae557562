/*
 * Shows repair types as a single-choice list. A row click clears every check flag, checks the
 * clicked type, rebinds all rows and, if a listener is set, reports the type to it. Binding shows
 * the check icon and sets the title's pressed state from the same flag.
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
import cn.ixdemex.datarecovery.model.WWRepairTypeModel;

import java.util.List;

public class RepairTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<WWRepairTypeModel> types;

    public RepairTypeAdapter(Context context, List<WWRepairTypeModel> types) {
        this.context = context;
        this.types = types;
    }

    /**
     * Only resets the flags; the caller needs refreshItems to redraw the rows.
     */
    public void clearChecked() {
        for (WWRepairTypeModel type : types) {
            type.isCheck = false;
        }
    }

    /**
     * A null or empty payload rebinds everything. Otherwise all rows are marked changed with the
     * payload, and since there is no payload overload here, each row still gets the full bind.
     */
    public void refreshItems(String payload) {
        if (TextUtils.isEmpty(payload)) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, types.size(), payload);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RepairTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.repair_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RepairTypeViewHolder viewHolder = (RepairTypeViewHolder) holder;
        final WWRepairTypeModel model = types.get(position);
        viewHolder.title.setText(model.type);
        viewHolder.checkIcon.setVisibility(model.isCheck ? View.VISIBLE : View.GONE);
        // The pressed state is used to give the title its checked look.
        viewHolder.title.setPressed(model.isCheck );
        viewHolder.itemLayout.setOnClickListener(
                view -> onItemClick(model, view)
        );
    }

    private void onItemClick(WWRepairTypeModel type, View v){
        clearChecked();
        // After clearChecked the flag is always false here, so the toggle always sets it to true.
        // Clicking the row that is already checked therefore keeps it checked instead of
        // unchecking it.
        type.isCheck = !type.isCheck;
        refreshItems(null);
        // The listener fires after the rebind is requested, with the model already checked.
        if (listener != null){
            listener.onTypeSelected(type);
        }
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }



    private class RepairTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView checkIcon;
        private RelativeLayout itemLayout;

        RepairTypeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_repair_type);
            checkIcon = view.findViewById(R.id.checkbox_wx);
            itemLayout = view.findViewById(R.id.item_repair);
        }
    }


    private OnItemListener listener;

    public interface OnItemListener {
        void onTypeSelected(WWRepairTypeModel item);
        void onTypeClicked(WWRepairTypeModel item);
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

}
