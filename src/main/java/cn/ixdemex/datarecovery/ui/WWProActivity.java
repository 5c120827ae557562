/*
 * Shows a fixed layout under a title bar whose back control finishes the screen; there is no right
 * button and no data loading.
 */
package cn.ixdemex.datarecovery.ui;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.base.BaseActivity;

public class WWProActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_use_pro;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        setTitleText("");
    }
}
