/*
 * Runs the app's main screen. A bottom radio bar switches among a home page, a recovery area, an
 * image-repair page and a profile page, and each switch asks FragmentNavigator to place a fragment
 * class in the content container. Inside the recovery area, a second radio group picks picture,
 * video or file history, and an edit button puts the current history fragment into edit mode.
 * initView starts a start-config request that may open an update dialog, and registers ScanManager
 * callbacks that feed the three counts. onActivityResult reacts both to results from other screens
 * and to AppConfig.recoverFlag, which WWPreActivity raises before recovering.
 */
package cn.ixdemex.datarecovery.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.ad.AdManager;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.base.BaseFragment;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.dialog.AdvertiseDialog;
import cn.ixdemex.datarecovery.helper.FragmentNavigator;
import cn.ixdemex.datarecovery.helper.UpdateChecker;
import cn.ixdemex.datarecovery.network.Response.WWData;
import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.NetworkClient.ResultListener;
import cn.ixdemex.datarecovery.scan.ScanManager;
import cn.ixdemex.datarecovery.ui.fragments.FileFragment;
import cn.ixdemex.datarecovery.ui.fragments.HistoryFragment;
import cn.ixdemex.datarecovery.ui.fragments.VideoHistoryFragment;
import cn.ixdemex.datarecovery.ui.fragments.ImageRepairFragment;
import cn.ixdemex.datarecovery.ui.fragments.MainFragment;
import cn.ixdemex.datarecovery.ui.fragments.ProfileFragment;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.util.TokenManager;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WWMainActivity extends BaseActivity {
    private RadioButton profileRadio;
    public RadioGroup radioGroup;
    private RadioButton bottomRecoveryRadio;
    /**
     * True only between onResume and onPause; the field is public, so other code can read it.
     */
    public boolean resumed = false;
    private RadioButton firstRadio;

    private void registerScanListener() {
        // Hands ScanManager a callback; each list it delivers sets the picture count to that
        // list's size.
        ScanManager.getInstance().scanRecoveredImages(histories -> refreshScanCount(histories));
    }

    private void refreshScanCount(CopyOnWriteArrayList histories) {
        setPictureCount(histories.size());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void registerVideoListener() {
        // Same pattern for videos: each delivered list's size becomes the video count.
        ScanManager.getInstance().loadVideoList(files -> refreshVideoCount(files));
    }

    private void refreshVideoCount(ArrayList files) {
        setVideoCount(files.size());
    }

    private void registerFileListener() {
        // Same pattern for files: each delivered list's size becomes the file count.
        ScanManager.getInstance().loadFileList(files -> refreshFileCount(files));
    }

    private void refreshFileCount(ArrayList files) {
        setFileCount(files.size());
    }

    private void showPictureTab() {
        pictureRadio.setChecked(true);
        FragmentNavigator.getInstance().addFragment(R.id.content, HistoryFragment.class, null);
    }

    private void showVideoTab() {
        videoRadio.setChecked(true);
        FragmentNavigator.getInstance().addFragment(R.id.content, VideoHistoryFragment.class, null);
    }

    private void showFileTab() {
        fileRadio.setChecked(true);
        FragmentNavigator.getInstance().addFragment(R.id.content, FileFragment.class, null);
    }

    /**
     * 初始化UI
     */
    @Override
    protected void initView() {
        setStatusBarStyle(2);
        // The request is sent first; its reply arrives later through the listener built in
        // checkUpdate.
        checkUpdate();
        // One listener serves the picture/video/file sub-tabs, the other the recovery/repair
        // switch.
        setVideoRadioListener((group, checkedId) -> onMainTabChecked(group, checkedId));
        setTypeGroupListener((group, checkedId) -> onBaseTabChecked(group, checkedId));
        setEditListener(v -> onNavigationClick(v));
        registerScanListener();
        registerVideoListener();
        registerFileListener();
        setTitleBarVisible(false);
        // The dialog from showPermissionDialog is considered only when isFunctionHidden reports
        // false for flag 3, and it is then shown only to users who are not logged in.
        if (!CommonUtils.isFunctionHidden(this, 3)) {
            showPermissionDialog();
        }
    }

    private void onMainTabChecked(RadioGroup group, int checkedId) {
        // Maps the three sub-tab ids to their history fragments; any other id is ignored.
        switch (checkedId) {
            case R.id.radio_picture:
                showPictureTab();
                break;
            case R.id.radio_video:
                showVideoTab();
                break;
            case R.id.radio_file:
                showFileTab();
                break;
            default:
                break;
        }
    }

    private void onBaseTabChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_base_recovery:
                // Recovery mode shows the sub-tab group and edit button and resets to the picture
                // tab. Repair mode hides both, so neither is available while ImageRepairFragment
                // is shown.
                videoRadioGroup.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                pictureRadio.setChecked(true);
                FragmentNavigator.getInstance().addFragment(R.id.content, HistoryFragment.class, null);
                break;
            case R.id.radio_base_repair:
                videoRadioGroup.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                FragmentNavigator.getInstance().addFragment(R.id.content, ImageRepairFragment.class, null);
                break;
        }
    }

    private static void onNavigationClick(View v) {
        // Acts on the fragment the navigator reports as current. Only picture and video history
        // fragments are switched into edit mode; any other fragment, FileFragment included, is
        // left as it is.
        BaseFragment currentFragment = FragmentNavigator.getInstance().getCurrentFragment();
        if (currentFragment instanceof HistoryFragment) {
            ((HistoryFragment) currentFragment).setEditMode(true);
        } else if (currentFragment instanceof VideoHistoryFragment) {
            ((VideoHistoryFragment) currentFragment).setEditMode(true);
        } else if (currentFragment instanceof FileFragment) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.destroyInterstitial();
    }

    private void showPermissionDialog() {
        // The dialog's callback is emptyAction, so closing it triggers nothing on this screen.
        if (!TokenManager.isLoggedIn(this)) {
            AdvertiseDialog.create(this, () -> emptyAction()).show();
        }
    }

    private static void emptyAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = 0;
        // Enters the recovery branch for request 1001 with data, or whenever AppConfig.recoverFlag
        // is 1, whatever the request code. Example: WWPreActivity raised the flag and a result
        // arrives with no data, so index becomes 6. The flag is then cleared, the recovery tab
        // opens, and the picture count becomes the number of entries in AppConfig.pictureDir.
        if ((requestCode == 1001 && data != null) || AppConfig.recoverFlag == 1) {
            if (data != null) {
                index = data.getIntExtra("type", 0);
            } else if (AppConfig.recoverFlag == 1) {
                AppConfig.recoverFlag = 0;
                index = 6;
            }
            // Cleared on both paths, so one raised flag leads through this branch only once.
            AppConfig.recoverFlag = 0;
            recoveryRadio.setChecked(true);
            bottomRecoveryRadio.setChecked(true);
            showRecoveryTab();
            // 6, 5 and 4 select the picture, video and file counts. Any other index, including the
            // default 0 from a result without "type", leaves the counts unchanged.
            switch (index) {
                case 6:
                    setPictureCount(countFilesIn(AppConfig.pictureDir));
                    break;
                case 5:
                    setVideoCount(countFilesIn(AppConfig.videoDir));
                    break;
                case 4:
                    setFileCount(countFilesIn(AppConfig.fileDir));
                    break;
                default:
                    break;
            }
        } else if (requestCode == 1002 && data != null) {
            setSwitchVisible(false);
            FragmentNavigator.getInstance().addFragment(R.id.content, ImageRepairFragment.class, null);
        } else if (requestCode == 1000) {
            setSwitchVisible(false);
            FragmentNavigator.getInstance().addFragment(R.id.content, ProfileFragment.class, null);

        }
    }


    /**
     * Counts the direct entries of the folder, files and subfolders alike, without recursion. It
     * returns 0 when the path is missing, is not a directory, or cannot be listed.
     */
    private int countFilesIn(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        } else if (!file.isDirectory()) {
           return 0;
        }
        File[] files = file.listFiles();
        return files == null ? 0 : files.length;
    }

    @Override
    protected void initData() {
        radioGroup = findViewById(R.id.main_radio_group);
        firstRadio = findViewById(R.id.radio_first);
        bottomRecoveryRadio = findViewById(R.id.radio_recovery);
        // The bottom recovery button is hidden when isFunctionHidden reports true for flag 1.
        int visibility = CommonUtils.isFunctionHidden(this, 1) ? View.GONE : View.VISIBLE;
        bottomRecoveryRadio.setVisibility(visibility);
        profileRadio = findViewById(R.id.radio_profile);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> onRadioChecked(group, checkedId));
        // The navigator binds to the screen current at its next getInstance: this one, not a
        // screen created before it (a recreated main screen, another host).
        FragmentNavigator.getInstance().release();
        // No first fragment is added once the screen is already finishing.
        if (!isFinishing()) {
            FragmentNavigator.getInstance().addFragment(R.id.content, MainFragment.class, null);
        }
    }

    /**
     * 底部导航切换
     */
    private void onRadioChecked(RadioGroup group, int checkedId) {
        switch (checkedId) {

            case R.id.radio_first:
                showFirstTab();
                break;
            // Besides showing HistoryFragment, this checks the top recovery radio and the picture
            // sub-tab, so this path always opens the recovery area on pictures.
            case R.id.radio_recovery:
                recoveryRadio.setChecked(true);
                pictureRadio.setChecked(true);
                showRecoveryTab();
                break;
            case R.id.radio_repair:
                showRepairTab();
                break;
            case R.id.radio_profile:
                setSwitchVisible(false);
                setStatusBarLight(true);
                FragmentNavigator.getInstance().addFragment(R.id.content, ProfileFragment.class, null);
                break;

            default:
                break;
        }
    }

    private void showFirstTab() {
        // Home hides the switch and is the only tab here that turns the light status bar off.
        setSwitchVisible(false);
        setStatusBarLight(false);
        FragmentNavigator.getInstance().addFragment(R.id.content, MainFragment.class, null);
    }

    private void showRecoveryTab() {
        setStatusBarLight(true);
        setSwitchVisible(true);
        FragmentNavigator.getInstance().addFragment(R.id.content, HistoryFragment.class, null);
    }

    /**
     * 检查App是否需要更新
     */
    private void checkUpdate() {
        ApiRequests.fetchStartConfig(this, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                Log.d("---", result.toString());
                // The reply is logged, and its string form is then parsed as JSON into WWPriceRes.
                // A reply that did not succeed only logs extraMessage.
                WWPriceRes res = new Gson().fromJson(result.toString(), WWPriceRes.class);
                if (res.isSucceed) {
                    // The whole reply is stored through UserDataStore before its messages are
                    // looked at.
                    UserDataStore.savePrice(WWMainActivity.this, res);
                    List<WWData.UpdateMsg> messageInfo = res.data.messageInfos;
                    if (messageInfo != null && messageInfo.size() > 0) {
                        // Only the first message is read. messageType 2 and 3 both show an update
                        // dialog with its title and download link and differ only in the last
                        // argument; other types show nothing.
                        WWData.UpdateMsg updateMsg = messageInfo.get(0);
                        if (updateMsg.messageType == 2) {
                            new UpdateChecker(WWMainActivity.this).showUpdateDialog(updateMsg.title, updateMsg.downloadUrl, false);
                        } else if (updateMsg.messageType == 3) {
                            new UpdateChecker(WWMainActivity.this).showUpdateDialog(updateMsg.title, updateMsg.downloadUrl, true);
                        }
                    }
                } else {
                    Log.d("---", res.extraMessage);
                }
            }

            @Override
            public void onError(String error) {
                Log.d("---", error);
            }
        });
    }

    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press shows the hint and starts a 2000 ms
        // window. Example: presses at 10000 ms and 11500 ms end the process, because 1500 is not
        // above 2000; a second press at 12500 ms would only show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            System.exit(0);
        }
    }

    private void showRepairTab() {
        // Same navigator call as the repair branch of onBaseTabChecked, with the switch hidden and
        // a light status bar.
        setSwitchVisible(false);
        setStatusBarLight(true);
        FragmentNavigator.getInstance().addFragment(R.id.content, ImageRepairFragment.class, null);
    }
}
