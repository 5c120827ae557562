/*
 * Adapter for the grid of recovered videos. Each cell shows a WWVideoModel's thumbnail and
 * formatted size, plus a checkbox in edit mode; a tap either toggles the checked flag or opens
 * WWVideoActivity. A data observer registered in the constructor rebuilds the public
 * selectedVideos map after every change notification, and VideoHistoryFragment reads that map to
 * share or delete.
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
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.ui.WWVideoActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid of recovered videos (VideoHistoryFragment). A model's visible flag shows its checkbox (edit
 * mode) and its checked flag is the selection; selectedVideos (position -> model) is rebuilt from
 * the checked flags whenever the adapter is notified, so it always matches the checkboxes.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    /**
     * Keyed by each video's position in the list at the last notification; public so the fragment
     * can read and clear it.
     */
    public Map<Integer, WWVideoModel> selectedVideos = new HashMap<>();
    private FragmentActivity activity;
    /**
     * The fragment's own list, not a copy; the keys of selectedVideos index into it.
     */
    private ArrayList<WWVideoModel> videos;
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .error(R.mipmap.pic_load_error);

    public VideoListAdapter(FragmentActivity activity, ArrayList<WWVideoModel> videos) {
        this.activity = activity;
        this.videos = videos;
        // The adapter observes itself, so every notifyDataSetChanged or notifyItemChanged,
        // including the one after a tap here, refreshes the map. notifyItemChanged reaches the
        // two-argument onItemRangeChanged through the observer's payload variant.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                syncSelected();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                syncSelected();
            }
        });
    }

    /**
     * Example: with checked flags false, true, true, the map becomes {1: second video, 2: third
     * video}; with none checked it stays empty.
     */
    private void syncSelected() {
        selectedVideos.clear();
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).checked) {
                selectedVideos.put(i, videos.get(i));
            }
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        WWVideoModel model = videos.get(position);
        holder.sizeText.setText(CommonUtils.formatFileSize(model.size));
        holder.checkBox.setVisibility(model.visible ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(model.checked);
        Glide.with(activity).load(model.thumbnail).apply(requestOptions).into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> onItemClick(holder, model));
        // The checkbox gets the same handler as the cell, so a tap on it flips the model's flag
        // once and the rebind then sets the box from that flag.
        holder.checkBox.setOnClickListener(v -> onItemClick(holder, model));
    }

    private void onItemClick(VideoHolder holder, WWVideoModel model) {
        if (model.visible) {
            // After the flip, notifyItemChanged rebinds the cell and, through the observer,
            // updates selectedVideos.
            model.checked = !model.checked;
            notifyItemChanged(holder.getAdapterPosition());
            return;
        }
        // The player gets the path without the thumbnail: a frame bitmap can pass the size an
        // intent may carry.
        WWVideoModel video = new WWVideoModel();
        video.path = model.path;
        video.size = model.size;
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        CommonUtils.startActivityWithBundle(activity, WWVideoActivity.class, bundle);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView sizeText;
        CheckBox checkBox;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image);
            sizeText = view.findViewById(R.id.tv_video_size);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }
}
