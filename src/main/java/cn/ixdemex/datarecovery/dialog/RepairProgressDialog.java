/*
 * Shows a non-cancelable dialog whose bar advances on a timer rather than on real work: onCreate
 * calls scheduleProgress(0), and each handler message sets the bar to its what value, updates the
 * percentage label and schedules the next step. Steps are 100 ms apart and stop once the value
 * reaches 98, so the bar climbs from 1 to 98 in about 9.8 seconds.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.util.CommonUtils;

/**
 * 修复数据
 */
public class RepairProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView repairProgressText;
    public RepairProgressDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_dialog_progress);
        adjustWindow();
        TextView contentText = findViewById(R.id.tv_content);
        contentText.setText("正在修复中...");
        progressBar = findViewById(R.id.progress);
        repairProgressText = findViewById(R.id.repair_progress);
        progressBar.setProgress(0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        scheduleProgress(0);
    }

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
     * Created in a field initializer with the no-argument constructor, so it binds to the looper
     * of the thread that constructs the dialog; the label shows getProgress(), which the bar
     * clamps to its max.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setProgress(msg.what);
            if (repairProgressText != null) {
                repairProgressText.setText(progressBar.getProgress()+"%");
            }
            scheduleProgress(msg.what);
        }
    };

    /**
     * Posts progress+1 as the message code after 100 ms; with the bound of 97,
     * scheduleProgress(97) posts 98 and scheduleProgress(98) posts nothing.
     */
    public void scheduleProgress(int progress) {
        if (progress <= 97) {
            progressHandler.sendEmptyMessageDelayed(progress+1, 100);
        }
    }
}
