/*
 * Shows recoverable images as a sectioned grid. Title rows carry a group name, its item count and
 * a select-all checkbox; child rows show one image with a selection mask. The flat models list
 * decides each row's type, and grouping, folding, counts and selection bookkeeping go to a
 * RecoverImgGroups helper built from the same image and model lists. Click handlers change the
 * model flags first and then call the helper. Payload binds refresh only the checkbox and mask,
 * without reloading the image.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.model.WWRecoverImgModel;
import cn.ixdemex.datarecovery.recover.RecoverImgGroups;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.List;

public class RecoverImgAdapter extends RecyclerView.Adapter {

    /**
     * Distinct view-type ids, so that title rows and image rows get separate layouts and holders.
     */
    private final static int TYPE_TITLE = 0x0b;
    private final static int TYPE_CHILD = 0x0c;

    private RecoverImgGroups recoverHelper;
    /**
     * Static because the static ChildViewHolder reads it to size each row. It is set in the
     * constructor, so it has a value before any holder is created, and the most recently
     * constructed adapter's value applies to every instance.
     */
    private static int imageSize;
    private ArrayList<WWRecoverImgModel> models;

    private Context context;
    private RequestOptions requestOptions = new RequestOptions()
            .placeholder(R.mipmap.pic_loading)
            .error(R.mipmap.pic_load_error)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    private DrawableCrossFadeFactory transitionOptions = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

    public RecoverImgAdapter(Context context, ArrayList<WWImgModel> images, ArrayList<WWRecoverImgModel> models) {
        this.context = context;
        recoverHelper = new RecoverImgGroups(this, images, models);
        this.models = models;
        imageSize = CommonUtils.getGridItemWidth();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the model at that flat position, so titles and images share one
        // index space.
        boolean isTitle = models.get(position).isTitle();
        return isTitle ? TYPE_TITLE : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new ParentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recover_parent, parent, false));
        } else {
            return new ChildViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recover_child, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // With no payloads the full bind runs. With any payload only the selection views are
        // updated, which avoids restarting the Glide load and its cross-fade.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            WWRecoverImgModel model = models.get(position);
            if (holder instanceof ParentViewHolder) {
                boolean isOn = model.isAllSelect();
                ((ParentViewHolder) holder).checkBox.setChecked(isOn);
            } else {
                final ChildViewHolder viewHolder = (ChildViewHolder) holder;
                final WWImgModel wwImgModel = model.getImgModel();
                viewHolder.mask.setVisibility(wwImgModel.isSelect() ? View.VISIBLE : View.GONE);
                viewHolder.checkBox.setChecked(wwImgModel.isSelect());
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WWRecoverImgModel model = models.get(position);
        final String title = model.getTitle();
        if (holder instanceof ParentViewHolder) {
            ParentViewHolder viewHolder = (ParentViewHolder) holder;
            // For example, a group titled "Camera" whose helper count is 12 shows as Camera(12).
            String titleText = title + "(" + recoverHelper.getGroupCount(title) + ")";
            viewHolder.titleView.setText(titleText);
            viewHolder.checkBox.setChecked(model.isAllSelect());
            viewHolder.itemLayout.setOnClickListener(view -> {
                onTitleClick(title, model, view);
            });
            viewHolder.checkBox.setOnClickListener(view -> {
                onTitleCheckChanged(title, viewHolder, view);
            });
        } else {
            ChildViewHolder viewHolder = (ChildViewHolder) holder;
            final WWImgModel wwImgModel = model.getImgModel();
            viewHolder.mask.setVisibility(wwImgModel.isSelect() ? View.VISIBLE : View.GONE);
            viewHolder.checkBox.setChecked(wwImgModel.isSelect());

            Glide.with(context).load(wwImgModel.getImg())
                    .apply(requestOptions.override(imageSize))
                    .transition(DrawableTransitionOptions.with(transitionOptions))
                    .into(viewHolder.image);
            // The bound position is captured here and handed to the helper along with the model
            // and the group title.
            viewHolder.itemView.setOnClickListener(view -> {
                onImageClick(wwImgModel, model, title, position, view);
            });
        }
    }

    private void onTitleClick(String title, WWRecoverImgModel model, View view) {
        // An empty group shows a no-data toast and neither folds nor expands.
        if (recoverHelper.getGroupCount(title) == 0) {
            CommonUtils.showToast(context, "该目录暂无数据");
            return;
        }
        // The fold flag on the title model is flipped first, and the helper then receives that new
        // state for this group.
        model.setFold(!model.isFold());
        recoverHelper.toggleGroupExpand(model.isFold(), title);
    }

    private void onTitleCheckChanged(String title, ParentViewHolder viewHolder, View view) {
        if (recoverHelper.getGroupCount(title) == 0) {
            CommonUtils.showToast(context, "该目录暂无数据");
            // The CheckBox has already toggled on the click, so for an empty group it is forced
            // back off.
            viewHolder.checkBox.setChecked(false);
            return;
        }
        // The box's new state is passed to the helper together with the group title.
        boolean isOn = viewHolder.checkBox.isChecked();
        recoverHelper.selectAllInGroup(isOn, title);
    }

    private void onImageClick(WWImgModel wwImgModel, WWRecoverImgModel model, String title, int position, View view) {
        boolean isSelected = wwImgModel.isSelect();
        // The image's flag is flipped before the helper is called, so the helper sees the new
        // state.
        wwImgModel.setSelect(!isSelected);
        recoverHelper.onItemChecked(model, title, position);
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }


    public ArrayList<WWRecoverImgModel> getSelectedModels() {
        return recoverHelper.getSelectedImgs();
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private View mask;
        private CheckBox checkBox;

        ChildViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            mask = view.findViewById(R.id.view);
            checkBox = view.findViewById(R.id.checkbox);
            // Each image row is made exactly imageSize tall, so it is as tall as a grid cell is
            // wide.
            GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, imageSize);
            view.setLayoutParams(layoutParams);
        }
    }

    private static class ParentViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private CheckBox checkBox;

        ParentViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.rl_item);
            titleView = view.findViewById(R.id.tv_title);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }


    public void release() {
        if (recoverHelper != null) {
            recoverHelper.release();
            recoverHelper = null;
        }
        if (models != null) {
            models.clear();
            models = null;
        }
        if (requestOptions != null) requestOptions = null;
    }

}
