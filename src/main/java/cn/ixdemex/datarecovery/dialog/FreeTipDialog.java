/*
 * Keeps only one tip dialog on screen: the static show method cancels any earlier instance, then
 * creates and shows a new one that ignores outside touches. The confirm button starts gallery
 * image picking through CommonUtils and closes the dialog; the close icon only closes it.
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
import cn.ixdemex.datarecovery.util.CommonUtils;

public class FreeTipDialog extends Dialog {
    /**
     * Last dialog shown, held statically so the next show call can cancel it.
     */
    private static FreeTipDialog instance;

    public FreeTipDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }


    public static void show(Context context) {
        if (instance != null) {
            instance.cancel();
        }

        instance = new FreeTipDialog(context);
        instance.setCanceledOnTouchOutside(false);
        instance.show();
    }

    private void setDialogLayout() {
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of CommonUtils.screenWidth, truncated; for example 1080 gives 864px.
        params.width = (int) (CommonUtils.screenWidth * 0.8);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_free_tip);
        findViewById(R.id.btn_sure).setOnClickListener(this::onSureClick);
        findViewById(R.id.iv_close_notify).setOnClickListener(this::onCloseClick);
        // Runs after setContentView so the window already holds its content when it is sized.
        setDialogLayout();
    }

    private void onSureClick(View view) {
        // Picking starts before the dismiss.
        CommonUtils.pickImageFromGallery(1000);
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
