/*
 * Shows record cards in a staggered grid, each with a rounded cover image, a title, a detail line
 * and two actions. The cover is a drawable resource that Glide loads either animated or as a still
 * image, depending on the record's checked flag, which the player icon toggles. The cover and the
 * repair button both open the same detail screen with the card's position. They do so only when
 * the stored login info holds an access token; otherwise they open the login screen.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.model.RecordInfo;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.WWDDActivity;
import cn.ixdemex.datarecovery.ui.WWLoginActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.WWGlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class StaggerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecordInfo> items;

    public StaggerAdapter(Context context, List<RecordInfo> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StaggerViewHolder(LayoutInflater.from(context).inflate(R.layout.stragger_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        StaggerViewHolder viewHolder = (StaggerViewHolder) holder;
        RecordInfo recordInfo = items.get(position);
        // The record's size field is used as a background drawable resource id.
        viewHolder.background.setBackgroundResource(recordInfo.size);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // These positions get a taller cover in the staggered grid
        if (position == 0 || position == 3 || position == 5 || position == 6 || position == 7){
            // getDimension returns pixels as a float, which is truncated here; all other positions
            // use the shorter dimension.
            params.height = (int) context.getResources().getDimension(R.dimen.udesk_250);
        } else {
            params.height = (int) context.getResources().getDimension(R.dimen.udesk_170);
        }

        viewHolder.cover.setLayoutParams(params);

        // Glide treats an Integer model as a resource id. asGif animates it, while asBitmap
        // decodes a single still frame, so toggling checked switches between playing and paused.
        if (recordInfo.checked) {
            Glide.with(context).asGif().load(Integer.valueOf(recordInfo.code)).apply(requestOptions).into(viewHolder.cover);
        } else {
            Glide.with(context).asBitmap().load(Integer.valueOf(recordInfo.code)).apply(requestOptions).into(viewHolder.cover);
        }
        viewHolder.titleView.setText(recordInfo.path);
        viewHolder.detailView.setText(recordInfo.title);
        // Each bind replaces the listeners so they capture this row's record and position.
        viewHolder.player.setOnClickListener(v -> toggleChecked(recordInfo, position, v));
        viewHolder.repairButton.setOnClickListener(v -> onRepairClick(position, v));
        viewHolder.cover.setOnClickListener(v -> onItemClick(position, v));
    }

    private void toggleChecked(RecordInfo recordInfo, int position, View v) {
        recordInfo.checked = !recordInfo.checked;
        // Rebinding the row restarts the Glide load in the other mode.
        notifyItemChanged(position);
    }

    private void onRepairClick(int position, View v) {
        WWWXRes user = UserDataStore.getLoginInfo(context);
        // A missing data object or an empty token counts as logged out and sends the user to login
        // instead.
        if (user.data == null || TextUtils.isEmpty(user.data.accessToken)) {
            CommonUtils.startActivity(context, WWLoginActivity.class);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // Only the adapter position travels in the bundle, under "position"; no record fields are
        // passed.
        CommonUtils.startActivityWithBundle(context, WWDDActivity.class, bundle);
    }

    private void onItemClick(int position, View v) {
        // Same login gate and same destination as the repair button.
        WWWXRes user = UserDataStore.getLoginInfo(context);
        if (user.data == null || TextUtils.isEmpty(user.data.accessToken)) {
            CommonUtils.startActivity(context, WWLoginActivity.class);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        CommonUtils.startActivityWithBundle(context, WWDDActivity.class, bundle);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Although it is declared after the methods, this field initializer runs before the
     * constructor body, so it is ready for the first bind. Unlike the other grids, it caches
     * images on disk.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .transform(new WWGlideRoundTransform(8.0F, WWGlideRoundTransform.CornerType.ALL))
            .error(R.mipmap.pic_load_error)
            .diskCacheStrategy(DiskCacheStrategy.ALL);

    private class StaggerViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private ImageView player;
        private TextView titleView;
        private TextView detailView;
        private TextView repairButton;
        private RelativeLayout background;

        public StaggerViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.stagger_img);
            player = view.findViewById(R.id.stagger_player);
            titleView = view.findViewById(R.id.tv_stagger_title);
            detailView = view.findViewById(R.id.tv_stagger_detail);
            repairButton = view.findViewById(R.id.go_repair);
            background = view.findViewById(R.id.item_bg);
        }
    }

}
