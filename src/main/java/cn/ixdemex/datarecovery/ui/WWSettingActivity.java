/*
 * Settings screen with two actions: a version check handed to UpdateChecker, and a logout that
 * wipes the saved login through UserDataStore and closes the screen. initView wires both rows to
 * onClick and keeps the logout row, which initData then shows only while a login token is stored,
 * so initView has to run before initData.
 */
package cn.ixdemex.datarecovery.ui;

import android.view.View;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.helper.UpdateChecker;
import cn.ixdemex.datarecovery.util.CommonUtils;

/**
 * Settings: check for a new version, and log out.
 */
public class WWSettingActivity extends BaseActivity implements View.OnClickListener {
    private View logoutView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        setTitleText("设置");
        findViewById(R.id.check_update).setOnClickListener(this);
        logoutView = findViewById(R.id.logout);
        logoutView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // With no stored token the row is GONE, so the logout branch in onClick can only be
        // reached by a logged-in user.
        logoutView.setVisibility(CommonUtils.hasAccessToken(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_update:
                new UpdateChecker(this).checkUpdate();
                break;
            case R.id.logout:
                // The login is cleared before the toast and finish, so the screen shown next
                // already reads the logged-out state.
                UserDataStore.clearLoginInfo(this);
                ToastUtils.show("已退出登录");
                finish();
                break;
            default:
                break;
        }
    }
}
