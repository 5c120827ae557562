/*
 * Shows the results of a recovery scan for one kind of item, chosen by the launching intent's
 * recoverType: 1 for images in a four-column grid, 2 for files in a vertical list, 3 for videos in
 * a three-column grid. initData starts the scan through ScanController. Each item or batch the
 * scan finds is posted onto the main-thread handler, which appends it to the model list the active
 * adapter displays. A positive onScanResult then reveals every item and switches the right button
 * to select-all. Selected files and videos are kept in static lists here, selected images in
 * RecoverChildAdapter's own list, and startRecovery hands whichever applies to RecoverController,
 * with UserDataStore's vipType and remainCount capping what a non-VIP user may select.
 */
package cn.ixdemex.datarecovery.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.RechargeTipDialog;
import cn.ixdemex.datarecovery.recover.RecoverController;
import cn.ixdemex.datarecovery.recover.ScanController;
import cn.ixdemex.datarecovery.model.WWFileModel;
import cn.ixdemex.datarecovery.model.WWImgModel;
import cn.ixdemex.datarecovery.model.WWVideoModel;
import cn.ixdemex.datarecovery.model.SelectableItem;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.ui.adapter.FileListAdapter;
import cn.ixdemex.datarecovery.ui.adapter.RecoverChildAdapter;
import cn.ixdemex.datarecovery.ui.adapter.PopupAdapter;
import cn.ixdemex.datarecovery.ui.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WWScanningActivity extends BaseActivity implements View.OnClickListener, WWLoginActivity.LoginCallback {
    private ImageView backView;
    private TextView rightView;
    private RadioGroup scanTypeGroup;
    private RadioButton appRadio;
    private RadioButton timeRadio;
    private RadioButton sizeRadio;
    private TextView scanNumberView;
    private RecyclerView recyclerView;
    private TextView scanPathView;
    private PopupAdapter popupAdapter;
    /**
     * Built on the thread that creates the activity, so scan callbacks from any thread reach the
     * lists and adapters only through posts that run there.
     */
    private Handler handler = new Handler();
    /**
     * Time-range choices for the time radio popup; onFilterSelected sends items whose visible flag
     * is false to timeRadio, and filterImages passes them to CommonUtils.filterImages.
     */
    private List<SelectableItem> timeFilters = new ArrayList<>();
    private View bottomView;
    /**
     * Read once from the intent extras: 1 images, 2 files, 3 videos; any other value leaves
     * recyclerView without an adapter and makes most branches here do nothing.
     */
    private int recoverType;
    public Button recoveryButton;
    /**
     * Holds the last total given to setFoundItems.
     */
    private int scanCount;
    /**
     * Flipped by the right button: true after a select-all, false after a deselect.
     */
    boolean allChecked;
    private List<SelectableItem> appFilters = new ArrayList<>();
    private List<WWImgModel> imgModels;
    private List<WWFileModel> fileModels;
    private List<WWVideoModel> videoModels;
    /**
     * Static, so shared by every instance of this screen; initView replaces both lists, initData
     * clears them before scanning, and startRecovery passes them to RecoverController.
     */
    private static ArrayList<WWFileModel> selectedFiles;
    private static ArrayList<WWVideoModel> selectedVideos;
    private FileListAdapter fileAdapter;
    private VideoAdapter videoAdapter;
    private RecoverChildAdapter imageAdapter;
    /**
     * Subsets of imgModels split by path in addToAppList, shown as they are when the app filter
     * picks the WeiXin or QQ label.
     */
    private List<WWImgModel> weixinModels = new ArrayList<>();
    private List<WWImgModel> qqModels = new ArrayList<>();

    public TextView freeCountView;
    public TextView payCountView;
    private TextView scanTitleView;
    /**
     * Set to the latest screen in initView and cleared only by that same screen's onDestroy.
     */
    public static WWScanningActivity instance;

    private ScanController scanner;

    @Override
    protected void initView() {
        CommonUtils.setLightStatusBar(this, true);
        // The model lists must exist before initData builds adapters over them.
        imgModels = new ArrayList<>();
        fileModels = new ArrayList<>();
        videoModels = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        selectedVideos = new ArrayList<>();
        AppConfig.scanFlag = 0;
        instance = this;
        setTitleBarVisible(false);
        bindBackFinish(this);
        setRightVisible(true);
        setBackVisible(true);
        setBackFinish();
        initFilters();
        initPopup();
    }

    /**
     * List order is the order shown in the popups; the two app labels after the first are the ones
     * filterImages matches by exact text to pick weixinModels or qqModels.
     */
    private void initFilters() {
        timeFilters.add(new SelectableItem("全部时间", false, false));
        timeFilters.add(new SelectableItem("近一个月", false, false));
        timeFilters.add(new SelectableItem("近半年", false, false));
        timeFilters.add(new SelectableItem("近一年", false, false));
        timeFilters.add(new SelectableItem("近两年", false, false));
        timeFilters.add(new SelectableItem("两年前", false, false));

        appFilters.add(new SelectableItem("全部应用", false, true));
        appFilters.add(new SelectableItem("微信图片", false, true));
        appFilters.add(new SelectableItem("QQ图片", false, true));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scanning;
    }

    @Override
    protected void initData() {
        CommonUtils.setTranslucentStatusBar(this, getResources().getColor(R.color.white));
        scanner = new ScanController(this);
        this.scanTitleView = findViewById(R.id.tv_scan_title);
        this.appRadio = findViewById(R.id.app_radio);
        this.timeRadio = findViewById(R.id.time_radio);
        this.sizeRadio = findViewById(R.id.size_radio);
        this.appRadio.setOnClickListener(this);
        this.timeRadio.setOnClickListener(this);
        this.sizeRadio.setOnClickListener(this);
        this.scanNumberView = findViewById(R.id.tv_scan_number);
        this.scanPathView = findViewById(R.id.tv_scan_path);
        this.scanTypeGroup = findViewById(R.id.scan_type_group);
        this.backView = findViewById(R.id.scan_back);
        this.rightView = findViewById(R.id.scan_right);
        this.backView.setOnClickListener(this);
        this.rightView.setOnClickListener(this);
        this.freeCountView = findViewById(R.id.tv_free_count);
        this.payCountView = findViewById(R.id.tv_pay_count);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.bottomView = findViewById(R.id.recovery_bottom);
        this.recoveryButton = findViewById(R.id.bt_recovery);
        WWLoginActivity.setLoginCallback(this);
        this.recoveryButton.setOnClickListener(this);
        setRightButtonText("", this);
        // getExtras() must be non-null; a missing recoverType extra defaults to 0, which matches
        // no branch below.
        this.recoverType = getIntent().getExtras().getInt("recoverType", 0);
        // Clears selections left in the static lists by an earlier screen before the new scan
        // starts.
        selectedFiles.clear();
        selectedVideos.clear();
        // The scan starts before the adapter exists, but found items arrive through handler posts
        // that run only after this main-thread method returns, by which point the adapter below is
        // set.
        scanner.checkPermissionAndScan(recoverType);
        if (this.recoverType == 1) {
            this.imageAdapter = new RecoverChildAdapter(this, this.imgModels);
            this.recyclerView.setAdapter(this.imageAdapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
            this.recyclerView.setLayoutManager(gridLayoutManager);
            this.scanTypeGroup.setVisibility(View.VISIBLE);
            this.scanTitleView.setText("照片恢复");
        } else if (this.recoverType == 2) {
            this.scanTypeGroup.setVisibility(View.GONE);
            this.fileAdapter = new FileListAdapter(this, this.fileModels);
            this.recyclerView.setAdapter(this.fileAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            this.recyclerView.setLayoutManager(linearLayoutManager);
            this.scanTitleView.setText("文件恢复");
        } else if (this.recoverType == 3) {
            this.scanTypeGroup.setVisibility(View.GONE);
            this.videoAdapter = new VideoAdapter(this, this.videoModels);
            this.recyclerView.setAdapter(this.videoAdapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            this.recyclerView.setLayoutManager(gridLayoutManager);
            this.scanTitleView.setText("视频恢复");
        }
        // Empties every list and selection and resets the button label once the adapters exist, so
        // the screen starts blank.
        resetAdapters();
    }

    PopupWindow popupWindow;

    /**
     * Called with the chosen popup item: items with visible true relabel appRadio and the rest
     * relabel timeRadio, then the popup closes and the image list is filtered.
     */
    public void onFilterSelected(SelectableItem item) {
        if (item.visible) {
            appRadio.setText(item.label);
        } else {
            timeRadio.setText(item.label);
        }
        popupWindow.dismiss();
        filterImages(item);
    }

    /**
     * Only the image adapter is touched, so this needs recoverType 1. The WeiXin and QQ labels
     * swap in the prebuilt subsets; every other label, including the all-apps and all-time ones,
     * goes through CommonUtils.filterImages over the full imgModels.
     */
    private void filterImages(SelectableItem item) {
        if (TextUtils.equals(item.label, "微信图片")) {
            imageAdapter.updateData(this.weixinModels);
        } else if (TextUtils.equals(item.label, "QQ图片")) {
            imageAdapter.updateData(this.qqModels);
        } else {
            List<WWImgModel> filteredModels = CommonUtils.filterImages(item, this.imgModels);
            imageAdapter.updateData(filteredModels);
        }
    }

    /**
     * Returns the size difference cast to int so larger sizes sort first: sizes 500 and 200 give
     * 200 - 500 = -300, placing the 500 item ahead.
     */
    private static int compareSizeDescending(WWImgModel model, WWImgModel other) {
        return (int) (other.getSize() - model.getSize());
    }

    /**
     * The reverse order: sizes 500 and 200 give 500 - 200 = 300, placing the 200 item ahead.
     */
    private static int compareSizeAscending(WWImgModel model, WWImgModel other) {
        return (int) (model.getSize() - other.getSize());
    }

    /**
     * Starts false, so the first size_radio click flips it and sorts largest first; each later
     * click alternates.
     */
    boolean sizeDescending;

    Comparator<WWImgModel> sizeDescComparator = (model, other) -> compareSizeDescending(model, other);
    Comparator<WWImgModel> sizeAscComparator = (model, other) -> compareSizeAscending(model, other);

    /**
     * Builds the single popup reused for both filter kinds; it starts with appFilters and
     * showFilterPopup swaps in whichever list is wanted.
     */
    private void initPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popu, null);
        RecyclerView popupRecycler = contentView.findViewById(R.id.popu_recycler);
        popupRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.popupAdapter = new PopupAdapter(this, appFilters);
        popupRecycler.setAdapter(this.popupAdapter);
        // true makes the popup focusable.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The interceptor returns false, so touches go on to the popup as normal; the dismiss
        // listener does nothing.
        this.popupWindow.setTouchInterceptor((v, event) -> onPopupTouch(v, event));
        this.popupWindow.setOnDismissListener(() -> onPopupDismiss());
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_2)));
    }

    private static boolean onPopupTouch(View view, MotionEvent event) {
        return false;
    }

    private static void onPopupDismiss() {
    }

    /**
     * Replaces the popup's items with the given list and drops it down from scanTypeGroup.
     */
    private void showFilterPopup(List<SelectableItem> filters) {
        this.popupAdapter.setItems(filters);
        this.popupWindow.showAsDropDown(this.scanTypeGroup, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void onRetry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        scanner.stopScanView(requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000) {
            if (resultCode == 1000) {
                startRecovery();
            }
        }
    }

    /**
     * Sets the right button label to select-all and then applies updateScanState with the given
     * flag.
     */
    public void setSelectAllLabel(boolean scanning) {
        setRightButtonText("全选");
        updateScanState(scanning);
    }

    /**
     * scannedCount is unused, and foundCount is the running count shown to the user.
     */
    public void onItemFound(int scannedCount, int foundCount, Object item) {
        handler.post(() -> {
            addFoundItem(item, foundCount);
        });
    }

    /**
     * Appends one item and notifies only the new last position. For images a wrong item type
     * throws ClassCastException, which is caught and shown as a toast; for files and videos a
     * mismatched item is ignored.
     */
    private void addFoundItem(Object item, int foundCount) {
        if (this.recoverType == 1) {
            try {
                WWImgModel imgModel = (WWImgModel) item;
                this.imgModels.add(imgModel);
                this.imageAdapter.notifyItemInserted(this.imgModels.size() - 1);
                this.scanNumberView.setText("扫描出" + foundCount + "张图片");
                addToAppList(imgModel);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "扫描类型出错，请重新选择", Toast.LENGTH_SHORT).show();
            }
        } else if (this.recoverType == 2) {
            if (item instanceof WWFileModel) {
                this.fileModels.add((WWFileModel) item);
                this.fileAdapter.notifyItemInserted(this.fileModels.size() - 1);
                this.scanNumberView.setText("扫描出" + foundCount + "个文件");
            }
        } else if (this.recoverType == 3 && (item instanceof WWVideoModel)) {
            WWVideoModel videoModel = (WWVideoModel) item;
            // Videos stay hidden while scanning; updateScanState(false) sets visible back to true
            // for every video when the scan ends.
            videoModel.visible = false;
            this.videoModels.add(videoModel);
            this.videoAdapter.notifyItemInserted(this.videoModels.size() - 1);
            this.scanNumberView.setText("扫描出" + foundCount + "个视频");
        }
    }

    /**
     * Matching is case-sensitive on the path, and WeiXin is tested first, so a path containing
     * both goes only to weixinModels; other images join neither subset.
     */
    private void addToAppList(WWImgModel imgModel) {
        if (imgModel.getPath().contains("WeiXin")) {
            this.weixinModels.add(imgModel);
        } else if (imgModel.getPath().contains("QQ")) {
            this.qqModels.add(imgModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("----", "onDestroy");
        // A newer scanning screen owns the scan and the login callback, so only the latest one
        // stops them.
        if (instance == this) {
            ScanManager.getInstance().cancelScan();
            ScanManager.getInstance().removeScanCallbacks();
            instance = null;
            WWLoginActivity.setLoginCallback(null);
        }
        // The scanner is released by every screen, even one that is no longer instance.
        if (scanner != null) {
            scanner.release();
        }
    }

    /**
     * Stops the scan and drops its callbacks so no more results are posted to this closing screen.
     * scanner is null if initData never ran. finish() from scan_back stops them in onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("----", "onBackPressed");
        ScanManager.getInstance().cancelScan();
        ScanManager.getInstance().removeScanCallbacks();
        if (scanner != null) {
            scanner.release();
        }
    }

    public void onItemsFound(int scannedCount, int foundCount, List list) {
        handler.post(() -> {
            setFoundItems(list, foundCount);
        });
    }

    /**
     * Images are appended to whatever onItemFound already added. Files and videos are replaced
     * wholesale. totalCount is the total, kept in scanCount.
     */
    private void setFoundItems(List list, int totalCount) {
        if (this.recoverType == 1) {
            this.imgModels.addAll(list);
            for (Object item : list) {
                // Each item is cast to WWImgModel so the app subsets get the batch too.
                addToAppList((WWImgModel) item);
            }
            this.imageAdapter.notifyDataSetChanged();
            this.scanNumberView.setText("扫描出" + totalCount + "张图片");
        } else if (this.recoverType == 2) {
            this.fileModels.clear();
            this.fileModels.addAll(list);
            this.fileAdapter.notifyDataSetChanged();
            this.scanNumberView.setText("扫描出" + totalCount + "个文件");
        } else if (this.recoverType == 3) {
            this.videoModels.clear();
            this.videoModels.addAll(list);
            this.videoAdapter.notifyDataSetChanged();
            this.scanNumberView.setText("扫描出" + totalCount + "个视频");
        }
        this.scanCount = totalCount;
    }

    /**
     * Shows only the last ten characters of path, so a path ending in "/DCIM/a.jpg" is shown as
     * "DCIM/a.jpg"; a path shorter than ten characters makes substring throw.
     */
    public void showScanPath(String path) {
        this.scanPathView.setText("正在扫描中..." + path.substring(path.length() - 10, path.length()));
    }

    /**
     * scanning false means the scan has finished: every item is revealed and the right button
     * offers select-all. scanning true resets the recovery label and the file selection. The
     * isFinishing guard skips view work on a closing screen.
     */
    public void updateScanState(boolean scanning) {
        if (isFinishing()) {
            return;
        }
        if (!scanning) {
            this.scanPathView.setText("扫描完成！");
            this.rightView.setText("全选");
            if (this.recoverType == 1) {
                for (WWImgModel imgModel : this.imgModels) {
                    imgModel.setVisiable(true);
                }
                this.imageAdapter.notifyDataSetChanged();
            } else if (this.recoverType == 2) {
                for (WWFileModel fileModel : this.fileModels) {
                    fileModel.isVisiable = true;
                }
                this.fileAdapter.notifyDataSetChanged();
            } else if (this.recoverType == 3) {
                for (WWVideoModel videoModel : this.videoModels) {
                    videoModel.visible = true;
                }
                this.videoAdapter.notifyDataSetChanged();
            }
            return;
        }
        // The reset branch clears the free count text and selectedFiles, while selectedVideos and
        // the image selection stay as they are.
        this.freeCountView.setText("");
        this.recoveryButton.setText("点击恢复");
        selectedFiles.clear();
    }

    /**
     * Empties the model and selection lists without notifying any adapter, so callers must refresh
     * the views; weixinModels and qqModels are not cleared.
     */
    public void clearLists() {
        this.imgModels.clear();
        this.fileModels.clear();
        this.videoModels.clear();
        selectedVideos.clear();
        selectedFiles.clear();
    }

    /**
     * A positive result means something was found. Zero or a negative value shows the
     * nothing-found toast. Completion is posted like the found items, so it runs after the last of
     * them has been added.
     */
    public void onScanResult(int foundCount) {
        if (foundCount > 0) {
            handler.post(this::onScanComplete);
        } else {
            CommonUtils.showToast(this, "当前未扫描出文件");
        }
    }

    /**
     * Posted by onScanResult, so it runs on the handler's thread after the items posted before it.
     */
    private void onScanComplete() {
        updateScanState(false);
    }

    /**
     * Images are recovered from RecoverChildAdapter's static selection, files and videos from this
     * screen's static lists; a new RecoverController is made per call.
     */
    private void startRecovery() {
        if (this.recoverType == 1) {
            new RecoverController(this).recoverImages(RecoverChildAdapter.getSelectedModels());
        } else if (this.recoverType == 2) {
            new RecoverController(this).recoverFiles(selectedFiles);
        } else if (this.recoverType == 3) {
            new RecoverController(this).recoverVideos(selectedVideos);
        }
    }

    @Override
    public void onClick(View view) {
        // The default branch covers the right view and any other view registered with this
        // listener.
        switch (view.getId()) {
            case R.id.app_radio:
                showFilterPopup(this.appFilters);
                break;
            case R.id.scan_back:
                finish();
                break;
            case R.id.size_radio:
                // Sorts the full imgModels in place; weixinModels and qqModels keep their
                // insertion order.
                this.sizeDescending = !this.sizeDescending;
                if (this.sizeDescending) {
                    Collections.sort(this.imgModels, this.sizeDescComparator);
                } else {
                    Collections.sort(this.imgModels, this.sizeAscComparator);
                }
                this.imageAdapter.notifyDataSetChanged();
                break;
            case R.id.time_radio:
                showFilterPopup(timeFilters);
                break;
            case R.id.bt_recovery:
                // Without a network only the toast is shown and no recovery is attempted.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, "请检查网络!", Toast.LENGTH_SHORT).show();
                    return;
                }
                startRecovery();
                break;
            default:
                // The right button's current label decides the action.
                String buttonText = this.rightView.getText().toString();
                // While the label reads as the stop-scan text, the click goes back to
                // scanner.checkPermissionAndScan instead of selecting.
                if (TextUtils.equals(buttonText, "停止扫描")) {
                    scanner.checkPermissionAndScan(recoverType);
                    return;
                }
                WWWXRes.Response loginData = UserDataStore.getLoginInfo(this).data;
                // A non-VIP with zero remaining recoveries gets the VIP dialog and nothing
                // changes; anyone else toggles, so a label of 全选 selects all and relabels to
                // cancel, and any other label deselects all and restores 全选.
                if (loginData.vipType == 0 && loginData.remainCount == 0) {
                    CommonUtils.showVipDialog(this, loginData.remainCount);
                } else {
                    if (TextUtils.equals(buttonText, "全选")) {
                        allChecked = true;
                        this.rightView.setText("取消全选");
                    } else {
                        rightView.setText("全选");
                        allChecked = false;
                    }
                    if (recoverType == 1) {
                        selectAllImages(allChecked);
                    } else if (recoverType == 2) {
                        selectAllFiles(allChecked);
                    } else if (recoverType == 3) {
                        selectAllVideos(allChecked);
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the image selection from empty. With z true, a non-VIP is checked before each image
     * against remainCount: with remainCount 3, five images and each selectModel call adding one
     * entry, three get selected and the fourth pass shows the VIP dialog and breaks. Users with a
     * nonzero vipType get every image. With z false every image is passed to selectModel as
     * unselected.
     */
    public void selectAllImages(boolean z) {
        RecoverChildAdapter.getSelectedModels().clear();
        WWWXRes.Response itemData = UserDataStore.getLoginInfo(this).data;
        if (z) {
            for (WWImgModel wWImgModel : this.imgModels) {
                int i = itemData.remainCount;
                int size = RecoverChildAdapter.getSelectedModels().size();
                if (itemData.vipType == 0 && size >= i) {
                    CommonUtils.showVipDialog(this, i);
                    break;
                }
                this.imageAdapter.selectModel(itemData, wWImgModel, true);
            }
        } else {
            for (WWImgModel wWImgModel2 : this.imgModels) {
                this.imageAdapter.selectModel(itemData, wWImgModel2, false);
            }
        }
        if (this.imageAdapter != null) {
            this.imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each file not yet checked is added to selectedFiles before its flag is set, so isCheck must
     * match membership to keep duplicates out. For example, three files with one already checked:
     * selecting adds the other two, giving three entries. Deselecting runs the same loop and then
     * removes every file in fileModels from selectedFiles.
     */
    public void selectAllFiles(boolean isCheck) {
        for (WWFileModel file : fileModels) {
            if (!file.isCheck) {
                selectedFiles.add(file);
            }
            file.isCheck = isCheck;
        }
        if (!isCheck) {
            selectedFiles.removeAll(fileModels);
        }
        updateRecoveryButton();
        if (fileAdapter != null) {
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called once the adapters are set in initData; it clears the lists and each existing
     * adapter's own state, then notifies it.
     */
    public void resetAdapters() {
        imgModels.clear();
        fileModels.clear();
        videoModels.clear();
        selectedVideos.clear();
        selectedFiles.clear();
        updateRecoveryButton();
        if (videoAdapter != null) {
            videoAdapter.clear();
            videoAdapter.notifyDataSetChanged();
        }
        if (fileAdapter != null) {
            fileAdapter.clearFiles();
            fileAdapter.notifyDataSetChanged();
        }
        if (imageAdapter != null) {
            imageAdapter.clearSelection();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When selecting as a non-VIP user with more videos than remainCount, only the first
     * remainCount videos are taken. For example, 10 videos with remainCount 4 selects indices 0 to
     * 3 and shows the recharge dialog. Every other user gets every video.
     */
    public void selectAllVideos(boolean isCheck) {
        selectedVideos.clear();
        if (videoAdapter != null) {
            // The adapter's own selectedModels is emptied and not refilled here.
            videoAdapter.selectedModels.clear();
        }
        int index = 0;
        if (isCheck) {
            WWWXRes.Response data = UserDataStore.getLoginInfo(this).data;
            int remainCount = data.remainCount;
            if (data.vipType == 0 && videoModels.size() > remainCount) {
                while (index < remainCount) {
                    selectedVideos.add(videoModels.get(index));
                    ++index;
                }
                RechargeTipDialog tipDialog = new RechargeTipDialog(this);
                tipDialog.setTitleText("温馨提示");
                tipDialog.setContentText("选择照片数量已超出了您充值的范围，您当前可选择恢复的照片数量为：" + remainCount + "张，您可继续充值进行");
                // The sure button opens the VIP screen; cancel only dismisses.
                tipDialog.setSureButton("确定", view -> openVip(view));
                tipDialog.setCancelButton("取消", view -> dismissDialog(tipDialog, view));
                tipDialog.show();
            } else {
                selectedVideos.addAll(videoModels);
            }
            Iterator<WWVideoModel> videoIterator = selectedVideos.iterator();
            while (videoIterator.hasNext()) {
                WWVideoModel videoModel = videoIterator.next();
                videoModel.checked = true;
            }
        } else {
            // selectedVideos was already cleared above, so this removes nothing; the loop unchecks
            // every video.
            selectedVideos.removeAll(videoModels);
            Iterator<WWVideoModel> videoIterator = videoModels.iterator();
            while (videoIterator.hasNext()) {
                WWVideoModel videoModel = videoIterator.next();
                videoModel.checked = false;
            }
        }
        updateRecoveryButton();
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void openVip(View v) {
        CommonUtils.startActivity(this, WWVipActivity.class);
    }

    private static void dismissDialog(RechargeTipDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Called with one item's new state: recoverType 2 updates selectedFiles, and every other type
     * casts to WWVideoModel and updates selectedVideos. Adding does not check for an existing
     * entry.
     */
    public <T> void setItemSelected(T item, boolean isSelected) {
        if (recoverType == 2) {
            if (isSelected) {
                selectedFiles.add((WWFileModel) item);
            } else {
                selectedFiles.remove(item);
            }
        } else if (isSelected) {
            selectedVideos.add((WWVideoModel) item);
        } else {
            selectedVideos.remove(item);
        }
    }

    /**
     * Videos count selectedVideos and every other type counts selectedFiles, so three selected
     * videos show the label with (3) and zero shows the bare label.
     */
    public void updateRecoveryButton() {
        int count;
        if (recoverType == 3) {
            count = selectedVideos.size();
        } else {
            count = selectedFiles.size();
        }
        if (count > 0) {
            recoveryButton.setText("点击恢复(" + count + ")");
        } else {
            recoveryButton.setText("点击恢复");
        }
    }

    /**
     * Images refresh their selection info through the image adapter; other types recount the
     * button label.
     */
    public void refreshAdapter() {
        if (recoverType == 1) {
            imageAdapter.updateSelectInfo();
        } else {
            updateRecoveryButton();
        }
    }

    @Override
    public void onNetworkRetry() {
        onRetry();
    }
}
