/*
 * Adapter for lists of scanned files: each row shows a WWFileModel's name, its size formatted by
 * CommonUtils.formatFileSize, and its time. Selection lives in the models' isCheck flags. On the
 * scanning screen a tap flips the flag, reports it to WWScanningActivity.setItemSelected and asks
 * that activity to refresh, then redraws the row.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWFileModel;
import cn.ixdemex.datarecovery.ui.WWScanningActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;

import java.util.List;

/**
 * File rows with name, size, date and a checkbox. The checkbox shows once the model is visible
 * (after a scan); on the scanning screen a tap selects the file there.
 */
public class FileListAdapter extends RecyclerView.Adapter {

    private FragmentActivity activity;
    /**
     * The caller's own list, held without copying, so changes made by either side are shared.
     */
    private List<WWFileModel> files;

    public FileListAdapter(FragmentActivity activity, List<WWFileModel> files) {
        this.activity = activity;
        this.files = files;
    }

    /**
     * Empties the shared list without notifying; the caller must notify afterwards for the rows to
     * go.
     */
    public void clearFiles() {
        files.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WWFileModel model = files.get(position);
        FileViewHolder fileHolder = (FileViewHolder) holder;
        fileHolder.name.setText(model.name);
        fileHolder.size.setText(CommonUtils.formatFileSize(model.size));
        fileHolder.time.setText(model.time);
        fileHolder.checkBox.setVisibility(model.isVisiable ? View.VISIBLE : View.GONE);
        // Set on every bind, since a recycled row still holds the checkbox state of the file it
        // showed before.
        fileHolder.checkBox.setChecked(model.isCheck);
        // The listener is replaced on each bind, so a recycled row always acts on its current
        // model.
        fileHolder.itemView.setOnClickListener(v -> onItemClick(model, holder));
    }

    private void onItemClick(WWFileModel model, RecyclerView.ViewHolder holder) {
        // On any other screen, or while the checkbox is hidden, a tap does nothing.
        if (!(activity instanceof WWScanningActivity) || !model.isVisiable) {
            return;
        }
        // The flag is flipped first, so setItemSelected receives the new state: true when the file
        // has just been picked.
        model.isCheck = !model.isCheck;
        WWScanningActivity scanningActivity = (WWScanningActivity) activity;
        scanningActivity.setItemSelected(model, model.isCheck);
        scanningActivity.refreshAdapter();
        // getAdapterPosition gives the row's current position even if items have moved since it
        // was bound.
        notifyItemChanged(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        TextView time;
        CheckBox checkBox;

        FileViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_file_name);
            size = itemView.findViewById(R.id.tv_file_size);
            time = itemView.findViewById(R.id.tv_file_time);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
