/*
 * Keeps only one notice dialog on screen through the static show method, which cancels any
 * previous instance and creates a new one that ignores outside touches. Confirming opens
 * WWVipActivity and closes the dialog; the close icon only closes it.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.ui.WWVipActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;

public class VipNotifyDialog extends Dialog {
    /**
     * Holds the last dialog so a later show call can cancel it first.
     */
    private static VipNotifyDialog instance;

    public VipNotifyDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }


    public static void show(Context context) {
        if (instance != null) {
            instance.cancel();
        }
        instance = new VipNotifyDialog(context);
        instance.setCanceledOnTouchOutside(false);
        instance.show();
    }

    private void setDialogLayout() {
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // 80% of CommonUtils.screenWidth, truncated toward zero; for example 1080 gives 864px.
        params.width = (int) (CommonUtils.screenWidth * 0.8);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notify);
        findViewById(R.id.btn_sure).setOnClickListener(this::onSureClick);
        findViewById(R.id.iv_close_notify).setOnClickListener(this::onCloseClick);
        // Sizing follows setContentView so the window layout applies to the inflated content.
        setDialogLayout();
    }

    private void onSureClick(View view) {
        // The activity is started from getContext() before the dialog is dismissed.
        CommonUtils.startActivity(getContext(), WWVipActivity.class);
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
