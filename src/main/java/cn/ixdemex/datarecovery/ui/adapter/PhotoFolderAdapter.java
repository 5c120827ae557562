/*
 * Shows one card per photo folder in a RecyclerView: each row gets the folder's name, a photo
 * count formatted through a string resource, and a thumbnail that Glide loads from the bean's
 * path. The inflater, the item list and the click listener are inherited from the base class, and
 * a card tap is passed to that listener with the holder's current adapter position.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWImgFdBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter2<WWImgFdBean, RecyclerView.ViewHolder> {

    private Context context;

    public PhotoFolderAdapter(Context context, List<WWImgFdBean> models) {
        super(context, models);
        this.context = context;
    }

    @Override
    public PhotoFolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_folder_item, parent, false);
        return new PhotoFolderHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoFolderHolder folderHolder = (PhotoFolderHolder) holder;

        WWImgFdBean model = items.get(position);
        folderHolder.fileName.setText(model.fileName);
        // The photo_num resource is used as a format pattern with pisNum as its only argument, so
        // the final text depends on that string's placeholder.
        String content = String.format(context.getResources().getString(R.string.photo_num), model.pisNum);
        folderHolder.picNum.setText(content);
        Glide.with(context).load(model.path).into(folderHolder.icon);

        // A click handler is attached only if a listener was already set when the row was bound; a
        // listener set later reaches only rows bound after that.
        if (listener != null) {
            folderHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read when the tap happens rather than captured at bind
                    // time, so the reported index follows items that have since moved.
                    listener.onItemClick(view, folderHolder.getAdapterPosition());
                }
            });
        }
    }

    protected class PhotoFolderHolder extends RecyclerView.ViewHolder {

        public TextView fileName;
        public TextView picNum;
        public ImageView icon;
        public CardView cardView;

        public PhotoFolderHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.tv_file_name);
            picNum = itemView.findViewById(R.id.tv_pic_nums);
            icon = itemView.findViewById(R.id.iv_icon);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

}
