/*
 * Shows previously repaired images in a three-column grid and loads them through ScanManager once
 * storage permission is available. On API 23 and above, initView checks the write permission and
 * either requests read and write together with request code 1024 or loads at once. If the grant is
 * refused, a dialog offers the app's settings page, opened with request code 1003, and returning
 * from it runs the check again. Each loaded batch goes into imageList, the list the adapter draws
 * from, followed by a full refresh.
 */
package cn.ixdemex.datarecovery.ui.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseFragment;
import cn.ixdemex.datarecovery.dialog.PermissionDialog;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.model.WWHisImgModel;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.adapter.HisImgAdapter;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageRepairFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * The adapter is built with this same list object, so items added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<WWHisImgModel> imageList = new ArrayList<>();
    private HisImgAdapter imageAdapter;
    private View emptyView;


    @Override
    public int getLayoutId() {
        return R.layout.repair_fragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        emptyView = findView(R.id.emptyView);
        // The field outlives the view, so clearing it before the adapter is built keeps entries
        // from an earlier view creation from showing twice.
        imageList.clear();
        // 设置布局管理器
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        imageAdapter = new HisImgAdapter(getActivity(), imageList);
        recyclerView.setAdapter(imageAdapter);
        // 检查权限，扫描历史
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查存储权限权限
            checkStoragePermission();
        } else {
            loadHistory();
        }
    }

    @Override
    public void loadData() {

    }

    private void loadHistory() {
        // onHistoryLoaded is passed as the callback and receives the scanned models.
        ScanManager.getInstance().scanHistoryImages(this::onHistoryLoaded);
    }

    private void onHistoryLoaded(CopyOnWriteArrayList<WWHisImgModel> models) {
        // Inserting each model at index 0 reverses the batch: models [A, B, C] end up as [C, B,
        // A], ahead of any entries already present.
        for (WWHisImgModel model : models) {
            imageList.add(0, model);
        }
        // Visibility follows this batch's size, not imageList's total, so an empty batch shows the
        // empty view even when older entries remain.
        if (models.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void checkStoragePermission() {
        try {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            //检查存储权限权限
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //去申请权限
                requestPermissions(permissions, 1024);
            } else {
                loadHistory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            checkStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024) {
            // Both read and write must be granted before loading; anything less leads to the
            // settings dialog.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                //扫描流程
                loadHistory();
            } else {
                PermissionDialog permissionDialog = new PermissionDialog(getActivity());
                // Confirming opens the system settings page for this app; cancelling only shows a
                // toast.
                permissionDialog.setConfirmListener(this::openAppSettings);
                permissionDialog.setCancelListener(ImageRepairFragment::showPermissionTip);
                permissionDialog.show();
            }
        }
    }


    private void openAppSettings(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        // 1003 is the code onActivityResult waits for, so coming back from settings repeats the
        // permission check.
        startActivityForResult(intent, 1003);
    }

    private static void showPermissionTip(View view) {
        ToastUtils.show("需要开启权限才能读取修复的照片");
    }
}
