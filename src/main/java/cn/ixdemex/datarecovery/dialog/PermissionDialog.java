/*
 * A two-button permission prompt sized to 70% of the screen width. Each button dismisses the
 * dialog first and then calls the listener set for it, so callers set the confirm and cancel
 * listeners before showing. Either listener may be left null, and the tap then only closes the
 * dialog. There is no static instance, so each caller creates and shows its own.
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

public class PermissionDialog extends Dialog {
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission);
        setDialogLayout();
        findViewById(R.id.btn_sure).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);

    }

    private void onConfirmClick(View view) {
        // Dismiss runs before the callback, so the callback sees the dialog closed and receives
        // the tapped button view.
        dismiss();
        if (confirmListener != null) {
            confirmListener.onClick(view);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }
    }

    private void setDialogLayout() {
        Window window = getWindow();
        if (window == null) return;
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // For example a 1080px screen width gives (int) 756.0 = 756px.
        params.width = (int) (CommonUtils.screenWidth * 0.7);
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }


    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
