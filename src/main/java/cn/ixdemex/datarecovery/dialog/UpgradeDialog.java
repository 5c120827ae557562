/*
 * Shows one centered dialog in three layouts chosen by showResponse: an upgrade offer from a
 * WWResponse, a message with an action from a RectMessageInfo, or a non-cancelable download view
 * when that message's state is 5. Views are inflated and bound in the constructor, so showResponse
 * can fill them before or after show(). Action taps first request storage permission through
 * CommonUtils, then start WWUpgradeService with the response URL or open that URL in a viewer. In
 * the download layout, service progress is moved to the UI thread and the downloading flag blocks
 * a second start while it is below 100.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.network.Response.WWResponse;
import cn.ixdemex.datarecovery.network.Response.WWVipInfoRes;
import cn.ixdemex.datarecovery.upgrade.WWUpgradeService;
import cn.ixdemex.datarecovery.util.CommonUtils;

import com.network.ww.WWBaseRes;

public class UpgradeDialog extends Dialog {


    private TextView titleText;
    private TextView currentVerText;
    private TextView newVerText, timeText, contentText;
    private View divider1, divider2;
    private TextView cancelButton, upgradeButton;
    private ProgressBar progressBar;
    private TextView progressStatusText;
    /**
     * True while the last reported download progress is below 100; set only in updateProgress, so
     * it stays false until the service reports its first value.
     */
    private boolean downloading = false;
    /**
     * Needed for the permission request and for runOnUiThread.
     */
    private AppCompatActivity activity;

    /**
     * Inflating here rather than in onCreate makes the fields from bindViews non-null as soon as
     * the dialog is constructed.
     */
    public UpgradeDialog(@NonNull AppCompatActivity context) {
        super(context, R.style.BaseDialogTheme);
        activity = context;
        setContentView(R.layout.dialog_upgrade);
        adjustWindow();
        bindViews();
    }

    private void bindViews() {
        titleText = findViewById(R.id.tv_title);
        currentVerText = findViewById(R.id.tv_current_ver);
        newVerText = findViewById(R.id.tv_new_ver);
        timeText = findViewById(R.id.tv_time);
        contentText = findViewById(R.id.tv_content);
        divider1 = findViewById(R.id.view_1);
        cancelButton = findViewById(R.id.tv_cancel);
        divider2 = findViewById(R.id.view_2);
        upgradeButton = findViewById(R.id.tv_upgrade);
        progressBar = findViewById(R.id.progress);
        progressStatusText = findViewById(R.id.tv_progress_statue);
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
     * Dispatches on the runtime type; any other WWBaseRes subtype leaves the views untouched.
     * Every exception while filling the views is caught and dropped, so a response with a missing
     * field can leave the dialog partly filled.
     */
    public void showResponse(WWBaseRes response) {
        try {
            if (response instanceof WWResponse) {
                showUpdateInfo((WWResponse) response);
            } else if (response instanceof WWVipInfoRes.RectMessageInfo) {
                if (((WWVipInfoRes.RectMessageInfo) response).getState() == 5) {
                    showDownloadingInfo((WWVipInfoRes.RectMessageInfo) response);
                } else {
                    showMessageInfo((WWVipInfoRes.RectMessageInfo) response);
                }
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Shows the version texts and both buttons and hides the progress row; the update content uses
     * ';' as a line separator, so a;b shows as two lines.
     */
    private void showUpdateInfo(WWResponse response) {
        currentVerText.setVisibility(View.VISIBLE);
        String s = String.format(getContext().getString(R.string.app_current_ver), CommonUtils.getVersionName(getContext()));
        currentVerText.setText(s);
        newVerText.setVisibility(View.VISIBLE);
        s = String.format(getContext().getString(R.string.app_new_ver), response.getVer());
        newVerText.setText(s);
        timeText.setVisibility(View.VISIBLE);
        s = String.format(getContext().getString(R.string.app_upgrade_time), response.getUpdatetime());
        timeText.setText(s);
        contentText.setVisibility(View.VISIBLE);
        s = response.getUpdatecontent().replaceAll(";", "\n");
        contentText.setText(s);

        divider1.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressStatusText.setVisibility(View.GONE);

        // Back press closes this layout, but an outside touch does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener((view) -> {
            onCancelClick(view);
        });
        upgradeButton.setOnClickListener((view) -> {
            onUpgradeClick(response, view);
        });
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * startUpgradeService runs from the permission callback; it dismisses first and then returns
     * without starting anything when the URL is empty.
     */
    private void onUpgradeClick(WWResponse response, View view) {
        CommonUtils.requestStoragePermission(activity, (result)-> {
            startUpgradeService(response, result);
        });
    }

    private void startUpgradeService(WWResponse response, Boolean result) {
        dismiss();
        if (TextUtils.isEmpty(response.getUrl())) {
            Log.i("---", "下载地址为空");
            return;
        }
        // The service gets an empty second argument and no progress callback, so this layout shows
        // no download progress.
        WWUpgradeService.startService(getContext(), response.getUrl(), "", null);
    }

    /**
     * The message body uses '|' as a line separator; it is escaped because replaceAll takes a
     * regex, where a bare '|' matches the empty string and would put a newline between every
     * character.
     */
    public void showMessageInfo(WWVipInfoRes.RectMessageInfo response) {
        titleText.setText(response.getTitle());
        currentVerText.setVisibility(View.GONE);
        newVerText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        String s = response.getMessageinfo().replaceAll("\\|", "\n");
        contentText.setText(s);

        divider1.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);
        upgradeButton.setVisibility(View.VISIBLE);
        // Only state 1 keeps the layout's upgrade label; every other state relabels the button
        // with app_sure.
        if (response.getState() != 1) {
            upgradeButton.setText(getContext().getString(R.string.app_sure));
        }
        progressBar.setVisibility(View.GONE);
        progressStatusText.setVisibility(View.GONE);

        setCancelable(true);
        setCanceledOnTouchOutside(false);

        cancelButton.setOnClickListener((view) -> {
            onDismissClick(view);
        });
        upgradeButton.setOnClickListener((view) -> {
            onActionClick(response, view);
        });
    }

    private void onDismissClick(View view) {
        dismiss();
    }

    private void onActionClick(WWVipInfoRes.RectMessageInfo response, View view) {
        CommonUtils.requestStoragePermission(activity, (result)-> {
            handleAction(response, result);
        });
    }

    /**
     * States 1 and 3 download through the service, state 4 opens the URL with ACTION_VIEW, and any
     * other state only dismisses; dismiss runs before the URL check, so an empty URL closes the
     * dialog with just a log line.
     */
    private void handleAction(WWVipInfoRes.RectMessageInfo response, Boolean result) {
        dismiss();
        switch (response.getState()) {
            case 1:
            case 3:
                if (TextUtils.isEmpty(response.getUrl())) {
                    Log.i("---", "下载地址为空");
                    return;
                }
                WWUpgradeService.startService(getContext(), response.getUrl(), "", null);
                break;
            case 4:
                if (TextUtils.isEmpty(response.getUrl())) {
                    Log.i("---", "下载地址为空");
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(response.getUrl());
                intent.setData(content_url);
                getContext().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Hides both buttons and disables back and outside cancel, so the dialog stays until code
     * dismisses it; tapping the progress bar is the only way to start the download.
     */
    private void showDownloadingInfo(WWVipInfoRes.RectMessageInfo response) {
        currentVerText.setVisibility(View.GONE);
        newVerText.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        contentText.setVisibility(View.VISIBLE);
        String s = response.getMessageinfo().replaceAll("\\|", "\n");
        contentText.setText(s);
        divider1.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        divider2.setVisibility(View.GONE);
        upgradeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressStatusText.setVisibility(View.VISIBLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar.setOnClickListener((view) -> {
            onUpdateClick(response, view);
        });
    }

    private void onUpdateClick(WWVipInfoRes.RectMessageInfo response, View view) {
        CommonUtils.requestStoragePermission(activity, (result)-> {
            startDownload(response, result);
        });
    }

    /**
     * A repeat tap while downloading only toasts. The status text changes before the service
     * starts, and progress callbacks go through postProgress.
     */
    private void startDownload(WWVipInfoRes.RectMessageInfo response, Boolean result) {
        if (downloading) {
            CommonUtils.showToast(activity, "正在努力更新中，请稍后");
            return;
        }
        if (TextUtils.isEmpty(response.getUrl())) {
            Log.i("---", "下载地址为空");
            return;
        }
        progressStatusText.setText("正在更新");
        WWUpgradeService.startService(getContext(), response.getUrl(), "", (progress)->{
            postProgress(progress);
        });
    }

    /**
     * Moves to the UI thread before touching views, because the service may call back on another
     * thread.
     */
    private void postProgress(int progress) {
        activity.runOnUiThread(() -> {
            updateProgress(progress);
        });
    }

    /**
     * Progress of 100 or more clears downloading and restores the status label, so another start
     * is allowed; 42, for example, keeps downloading true and sets the bar to 42.
     */
    private void updateProgress(int progress) {
        downloading = progress < 100;
        progressBar.setProgress(progress);
        if (!downloading) {
            progressStatusText.setText("更新");
        }
    }
}
