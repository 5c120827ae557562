/*
 * Gives every screen a shared shell. onCreate records the screen as current, calls setContentView
 * with the subclass layout, then runs initView and initData in that order. So subclasses can use
 * the title-bar setters and their own views inside initView. setContentView nests the subclass
 * layout inside activity_base, inflates the switch stub only when needed and caches the shell
 * views in fields. The title, status-bar, switch and loading helpers then only toggle or fill
 * those cached views, and permission results are forwarded to CommonUtils.
 */
package cn.ixdemex.datarecovery.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.util.CommonUtils;

/**
 * Base of the app's screens. Wraps the activity's layout (getLayoutId) in activity_base, which
 * draws the title bar (back, title, right text button, right icon) and the loading cover. The main
 * screen's switch (recovery/repair, edit, picture/video/file with their counts) comes from
 * base_switch, unless the activity's own layout already holds radio_picture: then the fields point
 * at the activity's own radios, so each id exists once per screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static BaseActivity current;

    /**
     * These point at the radios of base_switch, or at the subclass's own radios when its layout
     * has radio_picture. Any of them is null when neither layout has that id.
     */
    protected RadioButton pictureRadio;
    protected RadioButton videoRadio;
    protected RadioButton fileRadio;
    protected RadioButton recoveryRadio;
    protected RadioGroup videoRadioGroup;
    protected View editButton;

    private View titleBar;
    private View backView;
    private TextView titleView;
    private TextView rightButton;
    private View rightIcon;
    private View loadingView;
    private View switchView;
    private RadioGroup typeGroup;

    /** The screen created or resumed last that has not been destroyed since. */
    public static BaseActivity getCurrent() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so code run from initView or initData already sees this
        // screen through getCurrent.
        current = this;
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The shell, not the subclass layout, becomes the real content view; the subclass layout
        // is attached to base_container inside it.
        super.setContentView(R.layout.activity_base);
        ViewGroup container = findViewById(R.id.base_container);
        // attachToRoot true adds the inflated views to the container at once, which is what lets
        // the next check find radio_picture.
        getLayoutInflater().inflate(layoutResID, container, true);
        // The stub is inflated only when the subclass lacks radio_picture, so ids like
        // radio_picture, radio_video and radio_file never appear twice. If they did, findViewById
        // would return whichever came first.
        if (container.findViewById(R.id.radio_picture) == null) {
            ((ViewStub) findViewById(R.id.base_switch_stub)).inflate();
        }
        // These lookups run on the whole window after both layouts are in place. Each field
        // therefore resolves to a subclass view or a stub view, depending on the check above, and
        // stays null if neither layout has the id.
        titleBar = findViewById(R.id.base_title_bar);
        backView = findViewById(R.id.base_back);
        titleView = findViewById(R.id.base_title);
        rightButton = findViewById(R.id.base_right_button);
        rightIcon = findViewById(R.id.base_right_icon);
        loadingView = findViewById(R.id.base_loading);
        switchView = findViewById(R.id.base_switch);
        typeGroup = findViewById(R.id.base_type_group);
        editButton = findViewById(R.id.base_edit);
        recoveryRadio = findViewById(R.id.radio_base_recovery);
        videoRadioGroup = findViewById(R.id.video_radio_group);
        pictureRadio = findViewById(R.id.radio_picture);
        videoRadio = findViewById(R.id.radio_video);
        fileRadio = findViewById(R.id.radio_file);
        // Back defaults to finishing the screen. Subclasses can change this from initView, which
        // runs after this, with setLeftClickListener or bindBackFinishAndExit.
        setBackFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that comes back to the front after another one closed becomes current again.
        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only while it still points at this screen. If a newer screen has
        // already taken over, it stays current.
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every screen forwards permission answers with their request code to CommonUtils, so no
        // subclass has to override this.
        CommonUtils.onPermissionsResult(this, requestCode, permissions);
    }

    /**
     * Resource id of the screen body that is placed into base_container.
     */
    protected abstract int getLayoutId();

    /**
     * Runs after the shell and the body are inflated and the fields are cached, so shell setters
     * and body lookups work here; initData follows.
     */
    protected abstract void initView();

    protected abstract void initData();

    public Context getAppContext() {
        return getApplicationContext();
    }

    // ---- title bar ----

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /** The coloured title bar of the inner screens (the default bar is white). */
    public void setTitleBackground() {
        titleBar.setBackgroundColor(0xFF1E88E5);
    }

    @Override
    public void setTitleColor(int textColor) {
        super.setTitleColor(textColor);
        // setTitleColor may run before the shell views are cached, so the title view is updated
        // only once it exists.
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
    }

    /** 1: the status bar takes the title bar's colour; 2: it is transparent over the screen. */
    public void setStatusBarStyle(int style) {
        // Any style other than 2, including 1, gives the coloured status bar.
        if (style == 2) {
            CommonUtils.setTranslucentStatusBar(this, Color.TRANSPARENT);
        } else {
            CommonUtils.setStatusBarColor(this, 0xFF1E88E5);
        }
    }

    /** true: dark status-bar icons for a light screen. */
    public void setStatusBarLight(boolean light) {
        CommonUtils.setLightStatusBar(this, light);
    }

    public void setBackVisible(boolean visible) {
        backView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Back closes this screen (the default). */
    public void setBackFinish() {
        bindBackFinish(this);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void bindBackFinish(final Activity activity) {
        // The lambda captures the given activity, so back can finish a different activity than
        // this one.
        backView.setOnClickListener(v -> activity.finish());
    }

    /** Back goes through the screen's own back handling (onBackPressed), which finishes it. */
    public void bindBackFinishAndExit(final Activity activity) {
        // Unlike bindBackFinish, this goes through the activity's onBackPressed, so any override
        // there runs.
        backView.setOnClickListener(v -> activity.onBackPressed());
    }

    public void setRightVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setRightButtonText(text, listener);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    /**
     * Replaces any earlier listener on the button, so only the last one set reacts to clicks.
     */
    public void setRightButtonText(String text, View.OnClickListener listener) {
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }

    /** Shows the right icon, which then calls the listener. */
    public void setRightIconListener(View.OnClickListener listener) {
        // Setting a listener also makes the icon visible; nothing in this class hides it again.
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setOnClickListener(listener);
    }

    // ---- the main screen's switch ----

    public void setVideoRadioListener(RadioGroup.OnCheckedChangeListener listener) {
        // videoRadioGroup, typeGroup, editButton and switchView are used here without a null
        // check. Their ids must exist in base_switch or in the subclass layout.
        videoRadioGroup.setOnCheckedChangeListener(listener);
    }

    public void setTypeGroupListener(RadioGroup.OnCheckedChangeListener listener) {
        typeGroup.setOnCheckedChangeListener(listener);
    }

    public void setEditListener(View.OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    public void setSwitchVisible(boolean visible) {
        switchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPictureCount(int count) {
        showCount(pictureRadio, count);
    }

    public void setVideoCount(int count) {
        showCount(videoRadio, count);
    }

    public void setFileCount(int count) {
        showCount(fileRadio, count);
    }

    /** The count shows after the radio's own label, e.g. "照片(3)". */
    private static void showCount(TextView radio, int count) {
        // Radios missing from the layout are skipped, so callers can set counts on any screen.
        if (radio == null) {
            return;
        }
        // The bare label is stored in the tag on the first call, and later calls rebuild the text
        // from it instead of appending again. For example, label 照片 with counts 3 and then 5 gives
        // 照片(3) and then 照片(5), not 照片(3)(5).
        if (radio.getTag() == null) {
            radio.setTag(radio.getText());
        }
        radio.setText(radio.getTag() + "(" + count + ")");
    }

    // ---- loading ----

    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * showLoadingDialog and setLoading are aliases of showLoading; all three toggle the same cover
     * view.
     */
    public void showLoadingDialog(boolean show) {
        showLoading(show);
    }

    public void setLoading(boolean show) {
        showLoading(show);
    }
}
