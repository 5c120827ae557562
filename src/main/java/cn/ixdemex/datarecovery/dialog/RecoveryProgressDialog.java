/*
 * Shows a centered, non-cancelable progress dialog with a fixed title and body; the caller drives
 * the bar through updateProgress and must dismiss it in code, since back press and outside touches
 * are disabled.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.util.CommonUtils;

public class RecoveryProgressDialog extends Dialog {

    private ProgressBar progressBar;

    public RecoveryProgressDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        adjustWindow();
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText("恢复进度");
        TextView contentText = findViewById(R.id.tv_content);
        contentText.setText("正在恢复中，请稍候");
        progressBar = findViewById(R.id.progress);
        
        progressBar.setProgress(0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Width is 70% of CommonUtils.screenWidth truncated to int, e.g. 720 px gives 504.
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

    /**
     * Can be called before the dialog is shown: progressBar stays null until onCreate runs, and
     * the update is dropped. A max of 0 or less keeps the previous max, so updateProgress(0, 5)
     * only moves the bar to 5.
     */
    public void updateProgress(int max, int progress) {
        if (progressBar != null) {
            if (max > 0) {
                progressBar.setMax(max);
            }
            progressBar.setProgress(progress);
        }
    }
}
