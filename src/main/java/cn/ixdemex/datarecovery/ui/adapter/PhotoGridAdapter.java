/*
 * Shows photos in a grid where the user can select them, numbering each pick in order up to a
 * maximum count. Each bind loads the image with Glide and paints the badge and overlay from the
 * list obtained from SelectionManager. It then wires two taps: the select badge toggles membership
 * and renumbers, and the card reports its position to the listener inherited from the base class.
 * Each bean stores its 1-based order as selectPosition and remembers its last adapter position, so
 * renumbering can redraw exactly the affected rows. With hideSelect on, the badges are hidden and
 * card taps can add photos instead.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.manager.SelectionManager;
import cn.ixdemex.datarecovery.model.WWImgFdBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter2<WWImgFdBean, RecyclerView.ViewHolder> {

    /**
     * When true, the numbered badge is hidden and selection goes through card taps in
     * bindPositionClick.
     */
    private boolean hideSelect = false;
    /**
     * Upper bound on selectedList size; both the badge tap and the hideSelect card tap stop adding
     * once it is reached.
     */
    private int maxCount;
    private Context context;
    private List<WWImgFdBean> selectedList;

    public PhotoGridAdapter(Context context, List<WWImgFdBean> models, boolean hideSelect, int maxCount) {
        super(context, models);
        this.hideSelect = hideSelect;
        this.maxCount = maxCount;
        this.context = context;
        // Every selection change in this adapter reads and writes the list that SelectionManager
        // returns here.
        selectedList = SelectionManager.getInstance().getSelectedImages();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.photo_grid_item, parent, false);
        return new PhotoGridHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoGridHolder gridHolder = (PhotoGridHolder) holder;
        final WWImgFdBean model = items.get(position);
        // Saved so that refreshSelectPositions can call notifyItemChanged on this row after
        // another photo is deselected.
        model.position = gridHolder.getAdapterPosition();

        loadImage(gridHolder.picture, model);
        bindSelectState(gridHolder, model);
        bindItemClick(gridHolder.vSelectText, model, gridHolder.getAdapterPosition());
        bindPositionClick(gridHolder.cardView, gridHolder.getAdapterPosition());
    }

    private void loadImage(ImageView imageView, WWImgFdBean model) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(model.path).into(imageView);
    }

    private void bindSelectState(PhotoGridHolder gridHolder, WWImgFdBean model) {
        if (hideSelect) {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            gridHolder.selectText.setVisibility(View.INVISIBLE);
        } else {
            // Membership is decided by List.contains, that is by the bean's equals.
            if (selectedList.contains(model)) {
                gridHolder.selectText.setEnabled(true);
                gridHolder.selectText.setText(String.valueOf(model.selectPosition));
                gridHolder.foreground.setVisibility(View.VISIBLE);
            } else {
                gridHolder.selectText.setEnabled(false);
                gridHolder.selectText.setText("");
                gridHolder.foreground.setVisibility(View.GONE);
            }
        }
    }

    private void bindItemClick(View selectView, final WWImgFdBean model, final int position) {
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deselect path: remove the bean, then renumber the remaining picks so the numbers
                // stay consecutive, e.g. A=1, B=2, C=3 become A=1, C=2 after B is removed.
                if (selectedList.contains(model)) {
                    selectedList.remove(model);
                    refreshSelectPositions();
                } else {
                    // At the cap the tap only shows a toast naming maxCount and returns, so no row
                    // refresh and no listener call happen.
                    if (selectedList.size() >= maxCount) {
                        Toast.makeText(context, context.getResources().getString(R.string.publish_select_photo_max, maxCount), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedList.add(model);
                    // A new pick is numbered by the list size after adding, so the third selected
                    // photo shows 3.
                    model.selectPosition = selectedList.size();
                }

                notifyItemChanged(position);

                if (listener != null) {
                    // A position of -1 separates a badge tap from a card tap, which passes the
                    // real position.
                    listener.onItemClick(view, -1);
                }
            }
        });
    }

    private void bindPositionClick(View cardView, final int position) {
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (hideSelect && !selectedList.contains(items.get(position)) && selectedList.size() < maxCount) {
                        // A card tap adds the photo before reporting it only in hideSelect mode,
                        // and only when a listener is set, once and up to maxCount.
                        selectedList.add(items.get(position));
                    }
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Renumbers every selected bean in list order from 1 and redraws each one through the adapter
     * position saved at its last bind.
     */
    private void refreshSelectPositions() {
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            WWImgFdBean chooseModel = selectedList.get(i);
            chooseModel.selectPosition = i + 1;

            notifyItemChanged(chooseModel.position);
        }
    }

    /**
     * Returns the same list object the adapter edits, so callers also see later changes.
     */
    public List<WWImgFdBean> getSelectedList() {
        return selectedList;
    }

    private class PhotoGridHolder extends RecyclerView.ViewHolder {

        public View frameLayout;
        public ImageView picture;
        public TextView selectText;
        public ImageView foreground;
        public CardView cardView;
        public TextView vSelectText;

        public PhotoGridHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(R.id.main_frame_layout);
            picture = itemView.findViewById(R.id.iv_pic);
            selectText = itemView.findViewById(R.id.tv_select);
            foreground = itemView.findViewById(R.id.iv_forgound);
            cardView = itemView.findViewById(R.id.card_view);
            vSelectText = itemView.findViewById(R.id.tv_select_v);
        }
    }
}
