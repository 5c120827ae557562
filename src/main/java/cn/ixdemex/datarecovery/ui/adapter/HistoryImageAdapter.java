/*
 * Adapter for the grid of recovered pictures. Each cell loads a WWHisImgModel's path with Glide at
 * a fixed square size; in edit mode it also shows a checkbox, and a dim mask over selected cells.
 * Selection is kept only in the models, so selectAll, clearSelected and getSelectedImages all work
 * by walking the shared list. Outside edit mode a tap opens WWPreActivity with the picture's path.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWHisImgModel;
import cn.ixdemex.datarecovery.ui.WWPreActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Grid of recovered pictures (HistoryFragment). Each model's visible flag shows its checkbox (edit
 * mode) and its selected flag is the selection; outside edit mode a tap opens the preview.
 */
public class HistoryImageAdapter extends RecyclerView.Adapter<HistoryImageAdapter.ImageHolder> {

    private FragmentActivity activity;
    /**
     * The fragment's own list, not a copy.
     */
    private ArrayList<WWHisImgModel> images;
    /**
     * A quarter of the screen width (270 px on a 1080 px screen), used as both the width and the
     * height of each decoded picture.
     */
    private int imageSize;
    /**
     * With no memory or disk cache, every bind decodes the file again, so a picture changed or
     * deleted on disk is never served from a cache.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .error(R.mipmap.pic_load_error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    public HistoryImageAdapter(FragmentActivity activity, ArrayList<WWHisImgModel> images) {
        this.activity = activity;
        this.images = images;
        imageSize = CommonUtils.getGridItemWidth();
    }

    public void selectAll(boolean check) {
        for (WWHisImgModel model : images) {
            model.setSelected(check);
        }
        // A full refresh, since every cell's checkbox and mask may change.
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in grid order, empty when nothing is selected.
     */
    public ArrayList<WWHisImgModel> getSelectedImages() {
        ArrayList<WWHisImgModel> selected = new ArrayList<>();
        for (WWHisImgModel model : images) {
            if (model.isSelected()) {
                selected.add(model);
            }
        }
        return selected;
    }

    /**
     * Only clears the flags; the caller has to notify the adapter before the cells redraw.
     */
    public void clearSelected() {
        for (WWHisImgModel model : images) {
            model.setSelected(false);
        }
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageHolder(LayoutInflater.from(activity).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        WWHisImgModel model = images.get(position);
        holder.checkBox.setVisibility(model.visible ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(model.isSelected());
        // The mask needs both flags, so selections left over from edit mode show nothing once the
        // checkboxes are hidden.
        holder.mask.setVisibility(model.visible && model.isSelected() ? View.VISIBLE : View.GONE);
        Glide.with(activity).load(model.getPath())
                .apply(requestOptions.override(imageSize))
                .into(holder.image);
        holder.itemView.setOnClickListener(v -> onItemClick(holder, model));
        holder.checkBox.setOnClickListener(v -> onCheckClick(holder, model));
    }

    /**
     * In edit mode a tap anywhere on the cell toggles the selection instead of opening the
     * preview.
     */
    private void onItemClick(ImageHolder holder, WWHisImgModel model) {
        if (model.visible) {
            model.setSelected(!model.isSelected());
            notifyItemChanged(holder.getAdapterPosition());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("image1", model.getPath());
        bundle.putInt("from", 3);
        CommonUtils.startActivityWithBundle(activity, WWPreActivity.class, bundle);
    }

    private void onCheckClick(ImageHolder holder, WWHisImgModel model) {
        // The checkbox has already toggled itself on the click, so its new state is copied to the
        // model rather than flipped a second time.
        model.setSelected(holder.checkBox.isChecked());
        notifyItemChanged(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View mask;
        CheckBox checkBox;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            mask = view.findViewById(R.id.view);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }
}
