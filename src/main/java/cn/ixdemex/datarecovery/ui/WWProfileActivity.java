/*
 * Hosts ProfileFragment on its own screen. initView resets FragmentNavigator and places the
 * fragment in the content container; a back press finishes the screen and resets the navigator
 * again.
 */
package cn.ixdemex.datarecovery.ui;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.helper.FragmentNavigator;
import cn.ixdemex.datarecovery.ui.fragments.ProfileFragment;

public class WWProfileActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleBackground();
        setStatusBarStyle(1);
        setTitleBarVisible(true);
        setBackVisible(true);
        bindBackFinishAndExit(this);
        setTitleText("");
        setRightVisible(false);
        // Releasing first binds the navigator to this screen before the fragment is added.
        FragmentNavigator.getInstance().release();
        FragmentNavigator.getInstance().addFragment(R.id.content, ProfileFragment.class, null);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Released after finishing, so the next screen's getInstance binds to that screen.
        FragmentNavigator.getInstance().release();
    }
}
