/*
 * Shows a centered two-button confirm dialog configured through setters before the first show:
 * onCreate applies the stored title and body and shows each button only when its text is
 * non-empty. Either button dismisses the dialog and then invokes its listener, if one was given.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.util.CommonUtils;

public class TipDialog extends Dialog {

    /**
     * Read only in onCreate, which runs on the first show, so values set afterwards are not
     * displayed.
     */
    private String title;
    private String content;
    private String cancelText;
    private String sureText;
    private View.OnClickListener cancelListener;
    private View.OnClickListener sureListener;

    public TipDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        adjustWindow();
        TextView titleText = findViewById(R.id.tv_title);
        // An empty title or body leaves the text declared in the layout.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        TextView contentText = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        TextView cancelButton = findViewById(R.id.tv_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener((view) -> {
                onCancelClick(view);
            });
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // view_2 follows the sure button's visibility, so a dialog with only a cancel text shows
        // neither the sure button nor that divider; no divider is tied to the cancel button here.
        View divider2 = findViewById(R.id.view_2);
        TextView sureButton = findViewById(R.id.tv_sure);
        if (!TextUtils.isEmpty(sureText)) {
            sureButton.setVisibility(View.VISIBLE);
            sureButton.setText(sureText);
            divider2.setVisibility(View.VISIBLE);
            sureButton.setOnClickListener((view) -> {
                onSureClick(view);
            });
        } else {
            sureButton.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        }
    }

    /**
     * Dismiss comes before the callback, so a listener that opens another dialog does so after
     * this one starts closing.
     */
    private void onCancelClick(View view) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }
    }

    private void onSureClick(View view) {
        dismiss();
        if (sureListener != null) {
            sureListener.onClick(view);
        }
    }

    /**
     * Centered at 70% of CommonUtils.screenWidth with wrap-content height; does nothing when
     * getWindow() returns null.
     */
    private void adjustWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int screenWidth = CommonUtils.screenWidth;
        layoutParams.width = (int) (screenWidth * 0.7);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void setTitleText(String text) {
        title = text;
    }

    public void setContentText(String text) {
        content = text;
    }

    /**
     * Null or empty text hides the button; with a null listener the button still closes the
     * dialog.
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    public void setSureButton(String text, View.OnClickListener listener) {
        sureText = text;
        sureListener = listener;
    }
}
