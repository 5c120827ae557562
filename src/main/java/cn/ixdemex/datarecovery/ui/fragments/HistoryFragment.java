/*
 * Shows recovered images in a three-column grid loaded through ScanManager. An edit mode adds a
 * title bar and a bottom bar for select-all, share and delete. The images list is shared with
 * HistoryImageAdapter and refilled in place on each load; selection lives on the image models and
 * is read back through the adapter. Deleting asks for confirmation and hands the selected images
 * to ScanManager; when that reports done, the selection is cleared and the grid reloads with edit
 * mode kept on. Glide requests pause while the grid is dragged or settling and resume when it
 * stops.
 */
package cn.ixdemex.datarecovery.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.base.BaseFragment;
import cn.ixdemex.datarecovery.dialog.TipDialog;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.model.WWHisImgModel;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.WWMainActivity;
import cn.ixdemex.datarecovery.ui.adapter.HistoryImageAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private HistoryImageAdapter adapter;
    /**
     * This is the same list object the adapter reads, so it is cleared and filled rather than
     * reassigned.
     */
    private ArrayList<WWHisImgModel> images = new ArrayList<>();
    private ImageView emptyIcon;
    private TextView emptyText;
    private RelativeLayout titleBar;
    private RelativeLayout bottomBar;
    private TextView cancelButton;
    private TextView shareButton;
    private TextView checkAllButton;
    private TextView deleteButton;
    private FrameLayout adContainer;

    @Override
    public void initView(Bundle savedInstanceState) {
        initLayout();
        // Emptied before the views are set up, so the adapter starts from no entries until the
        // first load arrives.
        images.clear();
        adContainer = (FrameLayout) findViewById(R.id.ad_content);
        titleBar = (RelativeLayout) findViewById(R.id.title);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        checkAllButton = (TextView) findViewById(R.id.tv_check_all);
        cancelButton.setOnClickListener(this);
        checkAllButton.setOnClickListener(this);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom);
        shareButton = (TextView) findViewById(R.id.tv_share_video);
        deleteButton = (TextView) findViewById(R.id.tv_delete_video);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyIcon = (ImageView) findViewById(R.id.iv_empty);
        emptyText = (TextView) findViewById(R.id.tv_msg);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        adapter = new HistoryImageAdapter(getActivity(), images);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                switch (scrollState) {
                    // Glide pauses while the grid moves and resumes only on idle, so no loads
                    // start for rows that scroll past.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(getActivity()).resumeRequests();
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(getActivity()).pauseRequests();
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(getActivity()).pauseRequests();
                        break;
                    default:
                        break;
                }
            }
        });
        // The first load sets the visible flag to false on every image.
        loadHistory(false);
    }

    /**
     * Shows or hides both bars, sets every image's visible flag to the mode and unselects every
     * image, then rebinds the grid.
     */
    public void setEditMode(boolean editMode) {
        bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        titleBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        for (WWHisImgModel image : images) {
            image.visible = editMode;
            if (!editMode) {
                image.visible = false;
            }
            image.setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void initData() {

    }

    /**
     * The edit-mode flag is passed through so the rebuilt models get the matching visible flag.
     */
    private void loadHistory(boolean editMode) {
        ScanManager.getInstance().scanRecoveredImages((list) -> showHistory(editMode, list));
    }

    private void showHistory(boolean editMode, CopyOnWriteArrayList list) {
        images.clear();
        if (list.size() > 0) {
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        for (Object model : list) {
            WWHisImgModel his = (WWHisImgModel) model;
            his.visible = editMode;
            // Inserting each image at index 0 reverses the received order, so the last image
            // received is shown first.
            images.add(0, his);
        }
        adapter.notifyDataSetChanged();
        FragmentActivity activity = getActivity();
        // Only a WWMainActivity host receives the picture count.
        if (activity instanceof WWMainActivity) {
            ((BaseActivity) activity).setPictureCount(list.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                setEditMode(false);
                break;
            case R.id.tv_check_all:
                // The button's own text holds the select-all state: 全选 selects every image and
                // switches the text, and any other text unselects them and switches it back.
                if (TextUtils.equals(checkAllButton.getText().toString(), "全选")) {
                    checkAllButton.setText("取消全选");
                    adapter.selectAll(true);
                } else {
                    checkAllButton.setText("全选");
                    adapter.selectAll(false);
                }
                break;
            case R.id.tv_share_video:
                ArrayList<WWHisImgModel> selectedImages = adapter.getSelectedImages();
                // Sharing needs exactly one selected image; more than one and none each stop with
                // a different toast.
                if (selectedImages.size() > 1) {
                    Toast.makeText(getActivity(), "暂不支持分享多张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectedImages.size() == 0) {
                    ToastUtils.showToast("请选择需要分享的图片");
                    return;
                }
                WWHisImgModel picture = selectedImages.get(0);
                CommonUtils.shareFile(getActivity(), new File(picture.getPath()), false);
                break;
            case R.id.tv_delete_video:
                // The selected list is taken now and captured by the confirm button, so the images
                // deleted are the ones selected when the dialog opened.
                ArrayList<WWHisImgModel> list = adapter.getSelectedImages();
                if (list.size() == 0) {
                    ToastUtils.showToast("请选择需要删除的图片");
                    return;
                }
                TipDialog tipDialog = new TipDialog(getActivity());
                tipDialog.setTitleText("提示");
                tipDialog.setContentText("是否删除选中图片");
                tipDialog.setCancelButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                tipDialog.setSureButton("删除", view -> deleteImages(list, view));
                tipDialog.show();
                break;
        }

    }

    /**
     * Progress is ignored. On completion the selection is cleared and the history reloaded with
     * edit mode on, so the bars stay shown and the refreshed images keep their selection controls.
     */
    private void deleteImages(ArrayList<WWHisImgModel> list, View v) {
        ScanManager.getInstance().deleteHistoryImages(list, new ScanManager.DeleteCallback() {

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onDone() {
                adapter.clearSelected();
                loadHistory(true);
            }
        });
    }
}
