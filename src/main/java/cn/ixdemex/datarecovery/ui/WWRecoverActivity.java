/*
 * Shows recovered-file history on a separate screen, with three radio tabs for pictures, videos
 * and files. Each tab is backed by a fragment placed through FragmentNavigator. The launching
 * intent's "type" extra picks the starting tab, using the same codes WWMainActivity uses in
 * onActivityResult: 6 pictures, 5 videos, 4 files. The title bar's right icon opens WWFBActivity.
 */
package cn.ixdemex.datarecovery.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.helper.FragmentNavigator;
import cn.ixdemex.datarecovery.ui.fragments.FileFragment;
import cn.ixdemex.datarecovery.ui.fragments.HistoryFragment;
import cn.ixdemex.datarecovery.ui.fragments.VideoHistoryFragment;
import cn.ixdemex.datarecovery.util.CommonUtils;

public class WWRecoverActivity extends BaseActivity {
    private RadioGroup typeGroup2;
    private RadioButton pictureRadio2;
    private RadioButton fileRadio2;
    private RadioButton videoRadio2;

    @Override
    protected int getLayoutId() {
        return R.layout.history_activity;
    }


    @Override
    protected void initView() {
        setTitleColor(getResources().getColor(R.color.white));
        setStatusBarStyle(1);
        setTitleBackground();
        setTitleBackground();
        setTitleText("");
        setBackVisible(true);
        bindBackFinishAndExit(this);
        setTitleBarVisible(true);
        setRightIconListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.startActivity(WWRecoverActivity.this,WWFBActivity.class);
            }
        });
    }

    @Override
    protected void initData() {
        typeGroup2 = findViewById(R.id.video_radio_group);
        pictureRadio2 = findViewById(R.id.radio_picture);
        fileRadio2 = findViewById(R.id.radio_file);
        videoRadio2 = findViewById(R.id.radio_video);
        Bundle extras = getIntent().getExtras();
        // getExtras is used without a null check, so the launching intent must carry extras. A
        // missing or unknown type shows no fragment until a tab is tapped.
        int type = extras.getInt("type");
        // Released before the first add, so the navigator binds to this screen.
        FragmentNavigator.getInstance().release();
        switch (type) {
            case 6:
                showPictureTab();
                break;
            case 5:
                showVideoTab();
                break;
            case 4:
                showFileTab();
                break;
            default:
                break;
        }
        // The listener is attached after the starting tab is set, so the setChecked calls made for
        // that tab do not reach onTabChecked.
        typeGroup2.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
    }

    private void onTabChecked(RadioGroup group, int checkedId) {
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

    /**
     * Each show method sets all three buttons so that only the chosen one is checked, then adds
     * the matching fragment.
     */
    private void showPictureTab() {
        videoRadio2.setChecked(false);
        pictureRadio2.setChecked(true);
        fileRadio2.setChecked(false);
        FragmentNavigator.getInstance().addFragment(R.id.content, HistoryFragment.class, null);
    }

    private void showFileTab() {
        videoRadio2.setChecked(false);
        fileRadio2.setChecked(true);
        pictureRadio2.setChecked(false);
        FragmentNavigator.getInstance().addFragment(R.id.content, FileFragment.class, null);
    }

    private void showVideoTab() {
        videoRadio2.setChecked(true);
        pictureRadio2.setChecked(false);
        fileRadio2.setChecked(false);
        FragmentNavigator.getInstance().addFragment(R.id.content, VideoHistoryFragment.class, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Released after finishing, so the next screen's getInstance binds to that screen rather
        // than to this one.
        FragmentNavigator.getInstance().release();
    }

}
