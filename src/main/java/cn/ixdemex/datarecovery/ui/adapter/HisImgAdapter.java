/*
 * Shows a grid of history images, each loaded with Glide into a rounded thumbnail, and lets the
 * user preview one or mark several in a select mode. The host turns the mode on and off with
 * setSelectMode and selectAll, which write each model's selected flag and checkbox-visibility
 * flag. Binding only reads those flags back into the views. Checkbox clicks update the model flag
 * and selectedList together, so getSelectedList matches the grid. setData swaps the contents, and
 * release empties and drops both lists, after which the adapter reports zero items.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWHisImgModel;
import cn.ixdemex.datarecovery.ui.WWPreActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.WWGlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;

public class HisImgAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<WWHisImgModel> images;
    /**
     * Models the user has checked; setData, clearSelected and leaving select mode empty it, and
     * getSelectedList hands out this same list object.
     */
    private ArrayList<WWHisImgModel> selectedList = new ArrayList<>();
    /**
     * Pixel width of one grid cell, passed to Glide's override so decoded bitmaps match the cell.
     */
    private int imageSize;
    private boolean inSelectMode;
    /**
     * Memory and disk caching are both turned off, so every bind decodes the image from its path
     * again.
     */
    private RequestOptions requestOptions = new RequestOptions()
            //加载中的图片
            .placeholder(R.mipmap.pic_loading)
            //加载失败的图片
            .error(R.mipmap.pic_load_error)
            .transform(new WWGlideRoundTransform(10.0F, WWGlideRoundTransform.CornerType.ALL))
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    private DrawableCrossFadeFactory transitionOptions = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

    public HisImgAdapter(Context context, ArrayList<WWHisImgModel> images) {
        inSelectMode = false;
        this.context = context;
        this.images = images;
        imageSize = CommonUtils.getGridItemWidth();
    }

    public ArrayList<WWHisImgModel> getSelectedList() {
        return selectedList;
    }

    /**
     * Sets every model's flag and shows every checkbox while in select mode. It then rebuilds
     * selectedList from scratch, so the list holds either all images or none, without duplicates.
     */
    public void selectAll(boolean check) {
        for (WWHisImgModel model : images) {
            model.setSelected(check);
            model.visible = inSelectMode;
        }
        selectedList.clear();
        if (check) {
            selectedList.addAll(images);
        }
        notifyDataSetChanged();
    }

    /**
     * The flag is set before selectAll runs, so leaving select mode clears every selection and
     * also hides every checkbox. Entering select mode changes no item until selectAll is called,
     * and that call then makes the checkboxes visible.
     */
    public void setSelectMode(boolean select) {
        inSelectMode = select;
        if (!select) {
            selectAll(false);
        }
    }

    public boolean isSelectMode() {
        return inSelectMode;
    }

    /**
     * The new items are copied into the existing list rather than replacing the reference.
     * Selections are dropped because they point at the old models, and a null argument leaves the
     * grid empty.
     */
    public void setData(ArrayList<WWHisImgModel> images) {
        this.images.clear();
        selectedList.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        refreshItems(null);
    }

    /**
     * A null or empty payload rebinds everything. Any other payload marks all rows changed with
     * that payload, which still ends in the plain bind below, because RecyclerView's default
     * payload overload delegates to it.
     */
    public void refreshItems(String payload) {
        if (TextUtils.isEmpty(payload)) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, images.size(), payload);
        }
    }

    public void clearSelected() {
        selectedList.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HisViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HisViewHolder viewHolder = (HisViewHolder) holder;
        final WWHisImgModel model = images.get(position);
        // The mask needs both conditions, so selected flags left over from outside select mode do
        // not darken the image.
        viewHolder.mask.setVisibility(inSelectMode && model.isSelected() ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setVisibility(model.visible ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setChecked(model.isSelected());

        Glide.with(context).load(model.getPath())
                .apply(requestOptions.override(imageSize))
                .transition(DrawableTransitionOptions.with(transitionOptions))
                .into(viewHolder.image);

        // Listeners are set on every bind because holders are recycled and must point at the model
        // now shown.
        viewHolder.itemView.setOnClickListener(
                view -> onItemClick(model, view)
        );
        viewHolder.checkBox.setOnClickListener(
                view -> onCheckChanged(viewHolder, model, position, view)
        );
    }


    private void onItemClick(WWHisImgModel model, View v) {
        Bundle bundle = new Bundle();
        // Opens the preview screen with the image path under "image1" and an origin code under
        // "from".
        bundle.putString("image1", model.getPath());
        bundle.putInt("from", 3);
        CommonUtils.startActivityWithBundle(context, WWPreActivity.class, bundle);
    }

    private void onCheckChanged(HisViewHolder viewHolder, WWHisImgModel model, int position, View v) {
        // A CheckBox has already toggled itself when its click listener runs, so this is the new
        // state. notifyItemChanged rebinds the row so the mask follows it.
        boolean isChecked = viewHolder.checkBox.isChecked();
        model.setSelected(isChecked);
        notifyItemChanged(position);
        if (isChecked) {
            selectedList.add(model);
        } else {
            selectedList.remove(model);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero after release, which sets the list to null.
        return images == null ? 0 : images.size();
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    private class HisViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private View mask;
        private CheckBox checkBox;

        HisViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            mask = view.findViewById(R.id.view);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }


    private OnItemListener listener;

    public interface OnItemListener {
        void onItemSelected(WWHisImgModel model);

        void onSelectAllChanged(boolean selected);
    }

    public void release() {
        if (images != null) {
            images.clear();
            images = null;
        }
        if (selectedList != null) {
            selectedList.clear();
            selectedList = null;
        }
    }

}
