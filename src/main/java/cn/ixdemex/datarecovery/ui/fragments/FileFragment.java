/*
 * Lists recovered files. Every onResume asks ScanManager for the file list. The callback refills
 * the list shared with FileListAdapter, toggles the empty-state views and updates the count text.
 * When the host is WWMainActivity, it also passes the count to the activity. The callback uses
 * views found in initView, so initView must have run first.
 */
package cn.ixdemex.datarecovery.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.base.BaseFragment;
import cn.ixdemex.datarecovery.model.WWFileModel;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.WWMainActivity;
import cn.ixdemex.datarecovery.ui.adapter.FileListAdapter;

import java.util.ArrayList;

public class FileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The adapter holds this same list object, so it is refilled in place rather than replaced.
     */
    private ArrayList<WWFileModel> files = new ArrayList<>();
    private FrameLayout adContainer;
    private TextView countText;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    private ImageView emptyIcon;
    private TextView emptyText;

    @Override
    public void initView(Bundle savedInstanceState) {
        initLayout();
        countText = (TextView) findViewById(R.id.tv_recover_num);
        adContainer = (FrameLayout) findViewById(R.id.ad_content);
        emptyText = (TextView) findViewById(R.id.tv_msg);
        emptyIcon = (ImageView) findViewById(R.id.iv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new FileListAdapter(getActivity(), files);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFiles();
    }

    private void loadFiles() {
        ScanManager.getInstance().loadFileList(this::showFiles);
    }

    private void showFiles(ArrayList list) {
        files.clear();
        if (list.size() > 0) {
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        }
        // Inserting at index 0 reverses the received order, so a list [a, b, c] is shown as c, b,
        // a.
        for (Object model : list) {
            files.add(0, (WWFileModel) model);
        }
        // The count comes from the received list, so it matches the number of rows after the
        // refill.
        countText.setText("共" + list.size() + "个文件");
        adapter.notifyDataSetChanged();
        FragmentActivity activity = getActivity();
        // Only a WWMainActivity host gets the count; the call goes through BaseActivity.
        if (activity instanceof WWMainActivity) {
            ((BaseActivity) activity).setFileCount(list.size());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

}
