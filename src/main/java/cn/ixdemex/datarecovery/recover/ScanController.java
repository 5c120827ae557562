/*
 * Runs the scanning screen. It checks storage permission at construction, and on each tab action
 * it either starts a file, image or video scan through the ScanManager singleton or offers to stop
 * the running one. The scanning flag links toggleScan, stopScan and the three listeners, which
 * forward progress to the activity and clear the flag when a scan completes. It also gates
 * startRecovery on requestInFlight, checks for upgrades, and caches one rotate animation.
 */
package cn.ixdemex.datarecovery.recover;

import android.Manifest;
import android.view.View;
import android.view.animation.Animation;

import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.dialog.PermissionDialog;
import cn.ixdemex.datarecovery.dialog.TipDialog;
import cn.ixdemex.datarecovery.flow.RecoveryFlow;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWResponse;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.WWScanningActivity;
import cn.ixdemex.datarecovery.helper.DialogUtils;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.RotateAnimation;

import com.google.gson.Gson;

import java.util.List;

public class ScanController {
    /**
     * Every listener callback, dialog and request in this class targets this activity.
     */
    private WWScanningActivity activity;

    public static final int CODE_500 = 500;
    public static final int CODE_501 = 501;
    public static final int CODE_502 = 502;
    public static final int CODE_503 = 503;
    public static final int CODE_504 = 504;

    private RotateAnimation animation;

    /**
     * True from the start of a scan until onDone or stopScan. While it is true, a tap shows the
     * stop dialog instead of starting a second scan.
     */
    private boolean scanning = false;
    /**
     * While true, startRecovery refuses with a toast. Only stopScanView with code 11011 resets it.
     */
    private boolean requestInFlight = false;

    /**
     * The permission dialog may open straight from the constructor, so the activity must already
     * be able to show dialogs.
     */
    public ScanController(WWScanningActivity tabActivity) {
        this.activity = tabActivity;
        checkStoragePermission();
    }

    /**
     * Permissions are requested again on each tap, and the grant result is passed to toggleScan.
     * Nothing happens once the activity is finishing.
     */
    public void checkPermissionAndScan(int tabType) {
        if (!activity.isFinishing()) {
            CommonUtils.requestPermissionsThen(activity, "存储权限", granted -> toggleScan(tabType, granted), PERMISSIONS_STORAGE);
        }
    }

    /**
     * tabType 1 scans images, 2 scans files and 3 scans videos. Any other value still sets
     * scanning and resets the adapters but starts no scan.
     */
    private void toggleScan(int tabType, Boolean granted) {
        // Without storage access there is nothing to scan; the refusal was already toasted.
        if (!granted) {
            return;
        }
        if (scanning) {
            TipDialog dialog = new TipDialog(activity);
            dialog.setTitleText("提示");
            dialog.setContentText("确定停止扫描?");
            dialog.setCancelButton("取消", null);
            // Confirming runs stopScan, and cancelling leaves the scan running.
            dialog.setSureButton("停止", this::stopScan);
            dialog.show();
        } else {
            // Set before the scan starts so a tap during the scan reaches the stop dialog. Cleared
            // by a listener's onDone or by stopScan.
            scanning = true;

            // Results of the previous scan are cleared before the new one begins.
            activity.resetAdapters();
            activity.setSelectAllLabel(scanning);

            if (tabType == 2) {
                // Files and videos get tabType passed on, while images do not.
                ScanManager.getInstance().scanFiles(fileScanListener, tabType);
            } else if (tabType == 1) {
                ScanManager.getInstance().scanImages(imageScanListener);
            } else if (tabType == 3) {
                ScanManager.getInstance().scanVideos(videoScanListener, tabType);
            }
        }
    }

    /**
     * The flag is cleared before cancelling. Whether onDone still fires afterwards depends on
     * ScanManager.
     */
    private void stopScan(View v) {
        scanning = false;

        ScanManager.getInstance().cancelScan();
    }

    /**
     * Passes the current path, single items and batches, with running scanned and found counts, to
     * the activity.
     */
    private ScanManager.ScanListener fileScanListener = new ScanManager.ScanListener() {
        @Override
        public void onPath(String path) {
            activity.showScanPath(path);
        }

        @Override
        public void onItem(int scannedCount, int foundCount, Object item) {
            activity.onItemFound(scannedCount, foundCount, item);
        }

        @Override
        public void onItems(int scannedCount, int foundCount, List items) {
            activity.onItemsFound(scannedCount, foundCount, items);
        }

        @Override
        public void onDone(int foundCount) {
            // The activity gets the result before ScanManager's scanned images are cleared.
            scanning = false;
            activity.onScanResult(foundCount);
            ScanManager.getInstance().clearScannedImages();
        }
    };

    /**
     * Forwards image-scan events the same way as fileScanListener, with the same order in onDone.
     */
    private ScanManager.ScanListener imageScanListener = new ScanManager.ScanListener() {
        @Override
        public void onPath(String path) {
            activity.showScanPath(path);
        }

        @Override
        public void onItem(int scannedCount, int foundCount, Object item) {
            activity.onItemFound(scannedCount, foundCount, item);
        }

        @Override
        public void onItems(int scannedCount, int foundCount, List items) {
            activity.onItemsFound(scannedCount, foundCount, items);
        }

        @Override
        public void onDone(int foundCount) {
            scanning = false;
            activity.onScanResult(foundCount);
            ScanManager.getInstance().clearScannedImages();
        }

    };

    /**
     * Forwards video-scan events the same way as fileScanListener, with the same order in onDone.
     */
    private ScanManager.ScanListener videoScanListener = new ScanManager.ScanListener() {
        @Override
        public void onPath(String path) {
            activity.showScanPath(path);
        }

        @Override
        public void onItem(int scannedCount, int foundCount, Object item) {
            activity.onItemFound(scannedCount, foundCount, item);
        }

        @Override
        public void onItems(int scannedCount, int foundCount, List items) {
            activity.onItemsFound(scannedCount, foundCount, items);
        }

        @Override
        public void onDone(int foundCount) {
            scanning = false;
            activity.onScanResult(foundCount);
            ScanManager.getInstance().clearScannedImages();
        }

    };

    /**
     * requestInFlight is the only guard, so repeated taps start the flow again while it is false.
     */
    public void startRecovery() {
        if (requestInFlight) {
            CommonUtils.showToast(activity, "请不要频繁操作");
            return;
        }
        RecoveryFlow.start(activity);
    }

    /**
     * A successful response means an upgrade is offered, and it is shown in a dialog. An
     * unsuccessful one shows a toast saying the app is already the latest version. A network error
     * message is toasted as is.
     */
    public void checkUpdate() {
        ApiRequests.checkUpgrade(activity, new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                WWResponse res = new Gson().fromJson(result.toString(), WWResponse.class);

                if (res.isSucceed) {
                    DialogUtils.showResponseDialog(activity, res);
                } else {
                    CommonUtils.showToast(activity, "已是最新版本");
                }
            }

            @Override
            public void onError(String message) {
                CommonUtils.showToast(activity, message);
            }
        });
    }

    /**
     * Other codes are ignored.
     */
    public void stopScanView(int code) {
        if (code == 11011) {
            requestInFlight = false;
        }
    }

    /**
     * The cached instance is returned, so repeated calls share one animation until cancelAnimation
     * runs.
     */
    public Animation createRotateAnimation() {
        if (animation != null) {
            return animation;
        }

        animation = new RotateAnimation(25);
        animation.setDuration(1000);
        // One turn per 1000 ms, restarting forever.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);

        return animation;
    }

    /**
     * Dropping the reference makes the next createRotateAnimation build a new one.
     */
    public void cancelAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }
    }

    public void release() {
    }

    /**
     * Read and write access are requested together, both in the startup check and before each
     * scan.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The explanatory dialog appears only when a permission is missing, and the system request
     * waits until the user confirms it.
     */
    private void checkStoragePermission() {
        if (!CommonUtils.hasPermissions(activity, PERMISSIONS_STORAGE)) {
            PermissionDialog dialog = new PermissionDialog(activity);
            dialog.setConfirmListener(view -> requestStoragePermission(view));
            dialog.show();
        }
    }

    private void requestStoragePermission(View view) {
        // With a null callback, the grant result is not acted on here. Scans check again through
        // checkPermissionAndScan.
        CommonUtils.requestPermissionsThen(activity, "存储权限", null, PERMISSIONS_STORAGE);
    }

}
