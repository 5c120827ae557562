/*
 * Shows recoverable videos as rounded thumbnails with a read-only checkbox and lets a tap toggle
 * each one. Checked models are recorded in selectedModels, keyed by adapter position. Before a new
 * check, users whose stored login has vipType 0 are limited to remainCount selections and get a
 * recharge dialog that can open WWVipActivity. Inside WWScanningActivity each change is reported
 * back to the activity. In any other host, a tap on a card whose checkbox is hidden opens
 * WWVideoActivity with that video.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.RechargeTipDialog;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.WWScanningActivity;
import cn.ixdemex.datarecovery.ui.WWVideoActivity;
import cn.ixdemex.datarecovery.ui.WWVipActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.WWGlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter {

    private List<WWVideoModel> models;
    private static int imageSize;
    private Context context;
    /**
     * Thumbnails skip both the memory and the disk cache, so every bind loads the image again from
     * its source; the placeholder shows while loading and the error image on failure.
     */
    private RequestOptions imageOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .transform(new WWGlideRoundTransform(10.0F, WWGlideRoundTransform.CornerType.ALL))
            .error(R.mipmap.pic_load_error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);
    /**
     * 300 ms cross-fade from the placeholder to the loaded thumbnail.
     */
    private DrawableCrossFadeFactory fadeFactory = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

    /**
     * Keys are adapter positions at bind or tap time, and the map size is the count checked
     * against the quota; entries are added on bind for checked models and removed only by an
     * uncheck or by opening a video.
     */
    public Map<Integer, WWVideoModel> selectedModels = new HashMap<>();

    public VideoAdapter(Context context, List<WWVideoModel> models) {
        this.context = context;
        this.models = models;
        selectedModels.clear();
        // imageSize is static, so each new adapter overwrites the value for all instances.
        imageSize = CommonUtils.getGridItemWidth();
    }

    /**
     * Empties the list passed to the constructor, since the adapter keeps that reference; it
     * neither notifies the view nor clears selectedModels.
     */
    public void clear() {
        models.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.item_recover_video, parent, false);
        return new VideoViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final WWVideoModel model = models.get(position);
        final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

        videoViewHolder.sizeText.setText(CommonUtils.formatFileSize(model.size));
        videoViewHolder.checkBox.setVisibility(model.visible ? View.VISIBLE : View.GONE);
        videoViewHolder.checkBox.setChecked(model.checked);
        // The checkbox only mirrors model.checked and cannot be toggled directly; selection
        // changes come from the container click.
        videoViewHolder.checkBox.setEnabled(false);

        Glide.with(context)
                .load(model.thumbnail)
                .apply(imageOptions)
                .transition(DrawableTransitionOptions.with(fadeFactory))
                .into(videoViewHolder.thumbnail);

        // Adding checked models again on bind keeps the map in step with models whose checked flag
        // was set before their rows were shown.
        if (model.checked) {
            selectedModels.put(holder.getAdapterPosition(), model);
        }

        videoViewHolder.itemContainer.setOnClickListener(v -> toggleSelection(videoViewHolder, model, holder, v));
    }

    private void toggleSelection(VideoViewHolder videoViewHolder, WWVideoModel model, RecyclerView.ViewHolder holder, View view) {
        WWWXRes info = UserDataStore.getLoginInfo(context);
        WWWXRes.Response loginResponse = info.data;
        // Non-VIP users may only select as many videos as they have recoveries left
        if (loginResponse.vipType == 0 && !videoViewHolder.checkBox.isChecked()) {
            int remainCount = loginResponse.remainCount;
            int selectedCount = selectedModels.size();
            // The quota applies only when the tap would check a video, and unchecking is always
            // allowed. For example, with remainCount 3 and three entries in the map, a fourth
            // check opens the dialog and leaves everything unchanged.
            if (selectedCount >= remainCount) {
                RechargeTipDialog dialog = new RechargeTipDialog(context);
                dialog.setTitleText("温馨提示");
                dialog.setContentText("选择视频数量已超出了您充值的范围，您当前可选择恢复的视频数量为：" + remainCount + "张，您可继续充值进行");
                dialog.setSureButton("确定", v -> openVip(v));
                dialog.setCancelButton("取消", v -> dismissDialog(dialog, v));
                dialog.show();
                return;
            }
        }

        // The new state is the inverse of what the checkbox shows, and bind set the checkbox from
        // model.checked.
        model.checked = !videoViewHolder.checkBox.isChecked();
        // notifyItemChanged rebinds the row so the checkbox shows the new state; the map is then
        // updated under the same adapter position.
        notifyItemChanged(holder.getAdapterPosition());
        if (model.checked) {
            selectedModels.put(holder.getAdapterPosition(), model);
        } else {
            selectedModels.remove(holder.getAdapterPosition());
        }
        // The scanning screen gets the model and its new state, then refreshes its recovery
        // button.
        if (context instanceof WWScanningActivity) {
            ((WWScanningActivity) context).setItemSelected(model, model.checked);
            ((WWScanningActivity) context).updateRecoveryButton();
        } else {
            if (videoViewHolder.checkBox.getVisibility() != View.VISIBLE) {
                // checked and the selectedModels entry are cleared before the model is bundled, so
                // the opened screen receives it unselected and the quota count is freed.
                model.checked = false;
                selectedModels.remove(holder.getAdapterPosition());
                Bundle bundle = new Bundle();
                bundle.putParcelable("video", model);
                bundle.putInt("type", 1);
                CommonUtils.startActivityWithBundle(context, WWVideoActivity.class, bundle);
            }
        }
    }

    private void openVip(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("typeFrom", 100);
        CommonUtils.startActivityWithBundle(context, WWVipActivity.class, bundle);
    }

    private static void dismissDialog(RechargeTipDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        FrameLayout itemContainer;
        TextView sizeText;
        CheckBox checkBox;

        public VideoViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.image);
            itemContainer = itemView.findViewById(R.id.rl_child);
            sizeText = itemView.findViewById(R.id.tv_picture_size);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

    }
}
