/*
 * Shows the app label and the version behind a plain title bar whose back button finishes the
 * screen.
 */
package cn.ixdemex.datarecovery.ui;

import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;

/**
 * The app's name and version.
 */
public class WWAboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        // Back finishes this screen, the same binding BaseActivity already made in setContentView.
        bindBackFinish(this);
        setTitleText("关于我们");
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_app_name)).setText(CommonUtils.getAppLabel());
        ((TextView) findViewById(R.id.tv_version)).setText("V" + CommonUtils.getVersionName(this));
    }
}
