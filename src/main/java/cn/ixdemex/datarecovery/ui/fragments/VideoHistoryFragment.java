/*
 * Screen listing recovered videos in a three-column grid. Videos come from
 * ScanManager.loadVideoList, and showVideos puts them in newest-first order, toggles the
 * empty-state views and reports the count to WWMainActivity. setEditMode shows the title and
 * bottom bars with checkboxes. In edit mode, select-all, share and delete work on the selection
 * VideoListAdapter keeps in its selectedVideos map; a confirmed delete goes through
 * ScanManager.deleteVideos and then reloads the list, still in edit mode.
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
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.WWMainActivity;
import cn.ixdemex.datarecovery.ui.adapter.VideoListAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 视频文件
 */
public class VideoHistoryFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Shared with the adapter, which reads this same list, so changes show after a notify.
	 */
	private ArrayList<WWVideoModel> videos = new ArrayList<>();
	private RecyclerView recyclerView;
	private VideoListAdapter adapter;
	private ImageView emptyImage;
	private TextView emptyText;
	private RelativeLayout titleBar;
	private TextView cancelView;
	private TextView checkAllView;
	private FrameLayout adContainer;

	private RelativeLayout bottomBar;
	private TextView shareView;
	private TextView deleteView;
	//待删除视频的集合
	private List<WWVideoModel> selectedVideos = new ArrayList<>();


	@Override
	public int getLayoutId() {
		return R.layout.fragment_history;
	}


	@Override
	public void initView(Bundle savedInstanceState) {
		initLayout();
		// Drops anything the field still holds from an earlier view of this fragment.
		videos.clear();

		titleBar = (RelativeLayout) findView(R.id.title);
		cancelView = (TextView) findView(R.id.tv_cancel);
		checkAllView = (TextView) findView(R.id.tv_check_all);
		adContainer = (FrameLayout) findView(R.id.ad_content);
		cancelView.setOnClickListener(this);
		checkAllView.setOnClickListener(this);

		bottomBar = (RelativeLayout) findView(R.id.bottom);
		shareView = (TextView) findView(R.id.tv_share_video);
		deleteView = (TextView) findView(R.id.tv_delete_video);

		shareView.setOnClickListener(this);
		deleteView.setOnClickListener(this);


		recyclerView = (RecyclerView) findView(R.id.recycler_view);
		emptyImage = (ImageView) findView(R.id.iv_empty);
		emptyText = (TextView) findView(R.id.tv_msg);
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(manager);
		// The grid's own size does not depend on how many items it holds.
		recyclerView.setHasFixedSize(true);
		adapter = new VideoListAdapter(getActivity(), videos);
		recyclerView.setAdapter(adapter);
		// Thumbnail loads pause while the grid moves and resume once it settles, so Glide does not
		// decode cells that scroll straight past.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					Glide.with(getActivity()).resumeRequests();
				} else {
					Glide.with(getActivity()).pauseRequests();
				}
			}
		});
		// The first load is outside edit mode, so no checkboxes show.
		loadVideos(false);
	}

	@Override
	public void initData() {

	}

	/**
	 * The mode is carried through to the result, so the reload after a delete keeps the checkboxes
	 * visible.
	 */
	private void loadVideos(final boolean isEditMode) {
		ScanManager.getInstance().loadVideoList(new ScanManager.VideoCallback() {
			@Override
			public void complete(ArrayList<WWVideoModel> files) {
				showVideos(isEditMode, files);
			}
		});
	}

	private void showVideos(final boolean isEditMode, final ArrayList<WWVideoModel> files) {
		videos.clear();
		if (files.size() > 0) {
			emptyImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		}
		for (WWVideoModel file : files
				) {
			file.visible = isEditMode;
			// Inserting each file at index 0 reverses the order: files a, b, c end up as c, b, a.
			videos.add(0, file);
		}
		// With no videos left, edit mode ends and its bars are hidden, for example after the last
		// ones are deleted.
		if (files.size() == 0) {
			setEditMode(false);
		}
		// This notify also rebuilds the adapter's selection map from the new models.
		adapter.notifyDataSetChanged();

		FragmentActivity activity = getActivity();
		if (activity instanceof WWMainActivity) {
			((BaseActivity) activity).setVideoCount(files.size());
		}
	}

	/**
	 * Leaving edit mode also unchecks every video, so the next edit session starts with nothing
	 * selected; the notify then empties the adapter's map.
	 */
	public void setEditMode(boolean isEdit) {
		bottomBar.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		titleBar.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		for (WWVideoModel video : videos) {
			video.visible = isEdit;
			if (!isEdit) {
				video.checked = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_check_all:
				// The button's label holds the state: "全选" means this tap checks every video, any
				// other label unchecks them all.
				if (TextUtils.equals(checkAllView.getText().toString(), "全选")) {
					checkAllView.setText("取消全选");
					for (WWVideoModel video : videos) {
						video.checked = true;
					}
				} else {
					checkAllView.setText("全选");
					for (WWVideoModel video : videos) {
						video.checked = false;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_cancel:
				setEditMode(false);
				break;
			case R.id.tv_share_video:
				// The adapter's map, which its observer keeps current after every notify.
				final Map<Integer, WWVideoModel> selected = adapter.selectedVideos;
				if (selected.size() == 0) {
					ToastUtils.show("请选择需要分享的视频");
					return;
				}
				// Only one video can be shared at a time; more than one only shows a notice.
				if (selected.size() > 1) {
					Toast.makeText(getActivity(), "暂不支持多文件分享", Toast.LENGTH_SHORT).show();
					return;
				}
				// Runs exactly once, for the single selected entry.
				for (Integer key : selected.keySet()) {
					final WWVideoModel video = selected.get(key);
					CommonUtils.shareFile(getActivity(), new File(video.path), true);
				}
				break;
			case R.id.tv_delete_video:
				final Map<Integer, WWVideoModel> selectedToDelete = adapter.selectedVideos;
				if (selectedToDelete.size() == 0) {
					ToastUtils.show("请选择需要删除的视频");
					return;
				}

				TipDialog dialog = new TipDialog(getActivity());
				dialog.setTitleText("提示");
				dialog.setContentText("是否删除选中视频");
				dialog.setCancelButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				dialog.setSureButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map's videos are copied into the list that ScanManager.deleteVideos
						// takes; clearing the list first keeps an earlier deletion's videos out of
						// it.
						selectedVideos.clear();
						for (Integer key : selectedToDelete.keySet()) {
							final WWVideoModel video = selectedToDelete.get(key);
							selectedVideos.add(video);
						}
						ScanManager.getInstance().deleteVideos(selectedVideos, new ScanManager.DeleteCallback() {
							// Progress is not shown.
							@Override
							public void onProgress(int deletedCount) {
							}

							@Override
							public void onDone() {
								// The map is emptied, then the list reloads in edit mode; if
								// nothing is left, showVideos ends edit mode.
								adapter.selectedVideos.clear();
								loadVideos(true);
							}
						});
					}
				});

				dialog.show();
				break;
		}
	}

}
