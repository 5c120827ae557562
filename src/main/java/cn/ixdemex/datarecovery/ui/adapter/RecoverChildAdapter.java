/*
 * Shows recovered images in a grid with checkboxes and keeps the selection in a static list shared
 * by all instances, which each new adapter empties. A checkbox tap first records the new checked
 * state through the change listener. The click handler then passes that state to selectModel,
 * which applies the free quota for non-VIP accounts and updates both the list and the model's
 * flag. After each change, updateSelectInfo rewrites the recover button and the free and paid
 * counters on the hosting WWScanningActivity, so the adapter must be created with that activity as
 * its context. Tapping an image opens WWPreActivity for that file.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.WWPreActivity;
import cn.ixdemex.datarecovery.ui.WWScanningActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.WWGlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.List;

public class RecoverChildAdapter extends RecyclerView.Adapter {
    /**
     * Static, so any class can read the current selection through getSelectedModels, and it lasts
     * until the next adapter is constructed.
     */
    private static ArrayList<WWImgModel> selectedModels = new ArrayList<>(); // 已选择的图片
    /**
     * Holds the last value reported by a checkbox's change listener; the click handler reads it
     * immediately afterwards, because a CompoundButton toggles and fires its change listener
     * before firing its click listener.
     */
    boolean checked;
    private Context context;
    private List<WWImgModel> models;
    /**
     * Static because the holder constructor reads it; the adapter constructor sets it from
     * CommonUtils.getGridItemWidth, and it serves as both the row height and Glide's override
     * size.
     */
    private static int imageSize; // 网格项尺寸
    /**
     * Shared Glide options: a placeholder while loading, rounded corners of radius 10 on all
     * sides, an error image on failure, no memory cache, and disk caching of both the source and
     * the transformed result.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .transform(new WWGlideRoundTransform(10f, WWGlideRoundTransform.CornerType.ALL))
            .error(R.mipmap.pic_load_error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL);
    private DrawableCrossFadeFactory transitionOptions = new DrawableCrossFadeFactory
            .Builder(300)
            .setCrossFadeEnabled(true)
            .build();

    public RecoverChildAdapter(Context context, List<WWImgModel> models) {
        this.context = context;
        this.models = models;
        // Clearing here means that opening a new grid drops any earlier selection.
        selectedModels.clear();
        imageSize = CommonUtils.getGridItemWidth();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        RecoverChildHolder recoverChildHolder = (RecoverChildHolder) holder;
        ImageView image = recoverChildHolder.image;
        if (image != null) {
            // Cancels the Glide request for the recycled image, so a late load does not land in a
            // row that is reused for another item.
            Glide.with(context).clear(image);
        }
    }

    /**
     * Replaces the list and redraws every row; the shared selection list is left as it is.
     */
    public void updateData(List<WWImgModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new RecoverChildHolder(LayoutInflater.from(context).inflate(R.layout.item_recover_child, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        WWImgModel model = models.get(position);
        RecoverChildHolder childHolder = (RecoverChildHolder) viewHolder;
        childHolder.checkBox.setChecked(model.isSelect());
        childHolder.checkBox.setVisibility(model.isVisiable() ? View.VISIBLE : View.GONE);
        String size = CommonUtils.formatFileSize(model.getSize());
        childHolder.sizeText.setText(size);
        // Uses the in-memory image when the model has one and otherwise loads from its file path;
        // both are resized to imageSize.
        if (model.getImg() == null) {
            Glide.with(context).load(model.getPath())
                    .apply(requestOptions.override(imageSize))
                    .into(childHolder.image);
        } else {
            Glide.with(context).load(model.getImg())
                    .apply(requestOptions.override(imageSize))
                    .into(childHolder.image);
        }
        childHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setCheckedState(buttonView, isChecked));
        childHolder.checkBox.setOnClickListener(view -> onCheckBoxClick(model, viewHolder, view));
        childHolder.image.setOnClickListener(v -> openPreview(model, v));
    }

    private void setCheckedState(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
    }

    private void onCheckBoxClick(WWImgModel model, RecyclerView.ViewHolder holder, View v) {
        // The login data supplies vipType and remainCount. The notifyItemChanged that follows
        // rebinds the row so the checkbox shows model.isSelect(), which puts the box back when
        // selectModel refused the pick.
        selectModel(UserDataStore.getLoginInfo(context).data, model, checked);
        notifyItemChanged(holder.getAdapterPosition());
    }

    private void openPreview(WWImgModel model, View v) {
        Bundle b = new Bundle();
        // The preview screen receives the file path and a from value of 1.
        b.putString("imagePath", model.getPath());
        b.putInt("from", 1);
        CommonUtils.startActivityWithBundle(context, WWPreActivity.class, b);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void selectModel(WWWXRes.Response response, WWImgModel model, boolean isSelect) {
        // Only additions by non-VIP (vipType 0) accounts are capped, and deselecting is never
        // blocked. With remainCount 3 and three photos already chosen, a fourth pick shows the VIP
        // dialog and returns before any state or counter changes.
        if (response.vipType == 0 && isSelect) {
            int remainCount = response.remainCount;
            if (selectedModels.size() >= remainCount) {
                CommonUtils.showVipDialog(context, remainCount);
                return;
            }
        }
        model.setSelect(isSelect);
        if (isSelect) {
            selectedModels.add(model);
        } else {
            selectedModels.remove(model);
        }
        updateSelectInfo();
    }

    public void clearSelection() {
        selectedModels.clear();
        updateSelectInfo();
    }

    public void updateSelectInfo() {
        WWScanningActivity activity = (WWScanningActivity) context;
        int size = selectedModels.size();
        if (size > 0) {
            activity.recoveryButton.setText("点击恢复(" + size + ")");
        } else {
            activity.recoveryButton.setText("点击恢复");
        }

        // The free quota comes from UserDataStore here, not from the response passed to
        // selectModel.
        int remainCount = UserDataStore.getRemainCount(context);
        // vipType 1 makes every selection free.
        if (UserDataStore.getLoginInfo(context).data.vipType == 1) {
            activity.payCountView.setVisibility(View.GONE);
            activity.freeCountView.setVisibility(View.VISIBLE);
            activity.freeCountView.setText("已选" + size + "项" + "免费");
        } else {
            // chary is the charged part. Size 5 with remainCount 3 shows 3 free and 2 charged in
            // red, and size 2 with remainCount 3 shows both free. With remainCount 0, all 5 are
            // charged. Size 0 with remainCount 0 falls into the first branch and shows 0 free.
            int chary = size - remainCount;
            if (size <= remainCount) { // 当前可恢复数不小于我选择的数量
                activity.payCountView.setVisibility(View.GONE);
                activity.freeCountView.setVisibility(View.VISIBLE);
                activity.freeCountView.setText("已选" + size + "项" + "免费");
            } else if (size > remainCount && remainCount > 0) {
                // 当剩余条数大于零并且小于选择个数时
                // 我选的条数大于剩余可恢复数，
                activity.freeCountView.setText("已选" + remainCount + "项" + "免费");
                activity.payCountView.setText(Html.fromHtml("<font color=" + "red" + ">" + chary + "项收费</font>"));
                activity.freeCountView.setVisibility(View.VISIBLE);
                activity.payCountView.setVisibility(View.VISIBLE);
            } else { // 当剩余条数小于1时
                // Reached when remainCount is 0 or less and size exceeds it: the free counter is
                // hidden and the whole selection is charged.
                activity.freeCountView.setVisibility(View.GONE);
                activity.payCountView.setVisibility(View.VISIBLE);
                activity.payCountView.setText(Html.fromHtml("<font color=" + "red" + ">" + "已选" + size + "项收费</font>"));
            }
        }
    }

    /**
     * Returns the shared list itself, so callers see the live selection and can change it.
     */
    public static ArrayList<WWImgModel> getSelectedModels() {
        return selectedModels;
    }

    private class RecoverChildHolder extends RecyclerView.ViewHolder {
        private FrameLayout rootLayout;
        private ImageView image;
        private View overlayView;
        private CheckBox checkBox;
        private TextView sizeText;

        RecoverChildHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_child);
            image = itemView.findViewById(R.id.image);
            overlayView = itemView.findViewById(R.id.view);
            checkBox = itemView.findViewById(R.id.checkbox);
            sizeText = itemView.findViewById(R.id.tv_picture_size);
            // Fixes each row's height to imageSize and lets it fill the column width.
            itemView.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageSize));
        }
    }

}
