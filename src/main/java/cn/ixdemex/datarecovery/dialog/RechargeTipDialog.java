/*
 * Shows a centered confirm dialog whose title, body and two optional buttons are set through
 * setters before it is first shown, plus a rate button that opens this app's store page. onCreate
 * reads the stored fields once, so setter calls made after the first show do not change the views.
 * Tapping the rate button launches the store, or toasts when no store resolves, and then submits a
 * comment request carrying the launcher icon as a data URI. A successful reply with status 1
 * triggers a user-info fetch whose result refreshes the stored user counts.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.network.Response.WWAdResponse;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.NetworkClient.ResultListener;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.image.ImageUtils;
import cn.ixdemex.datarecovery.util.TokenManager;

import com.google.gson.Gson;

public class RechargeTipDialog extends Dialog {

    /**
     * Filled by the setters and read only in onCreate; an empty title or body leaves the layout's
     * default text, and an empty button text hides that button.
     */
    private String title;
    private String content;
    private String cancelText;
    private String sureText;
    private View.OnClickListener cancelListener;
    private View.OnClickListener sureListener;
    private Button rateButton;
    public RechargeTipDialog(@NonNull Context context) {
        super(context, R.style.BaseDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recharge_tip);
        adjustWindow();
        TextView titleText = findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        TextView contentText = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        // A button is shown and wired only when its text is non-empty; with an empty text it is
        // GONE and onCreate attaches no listener to it.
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
        TextView sureButton = findViewById(R.id.tv_sure);
        if (!TextUtils.isEmpty(sureText)) {
            sureButton.setVisibility(View.VISIBLE);
            sureButton.setText(sureText);
            sureButton.setOnClickListener((view) -> {
                onSureClick(view);
            });
        } else {
            sureButton.setVisibility(View.GONE);
        }
        rateButton = findViewById(R.id.tv_haoping);
        // Three cases: function 3 hidden forces GONE; otherwise a logged-out user forces VISIBLE;
        // a logged-in user keeps whatever visibility the layout declares. The click handler is
        // attached in every case, but a GONE view cannot be tapped.
        boolean isHidden = CommonUtils.isFunctionHidden(getContext(), 3);
        boolean isLogin = TokenManager.isLoggedIn(getContext());
        if (isHidden) {
            rateButton.setVisibility(View.GONE);
        } else if (!isLogin) {
            rateButton.setVisibility(View.VISIBLE);
        }
        rateButton.setOnClickListener((view) -> {
            openMarket(view);
        });
    }

    /**
     * Dismisses first, then notifies the caller's listener; with a null listener the tap only
     * closes the dialog.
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

    private void openMarket(View view) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
        if (marketIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(marketIntent);
        } else {
            Toast.makeText(getContext(), "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
        submitGoodComment();
    }

    /**
     * The launcher icon is encoded with ImageUtils.bitmapToDataUri as the payload. Transport
     * errors are ignored; only a reply with isSucceed and data.status == 1 leads to
     * requestUserInfo, any other reply toasts its dataMessage.
     */
    private void submitGoodComment() {
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher);
        String appBase64 = ImageUtils.bitmapToDataUri(bitmap);
        ApiRequests.submitGoodComment(getContext(), appBase64, new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                WWAdResponse response = new Gson().fromJson(result.toString(), WWAdResponse.class);
                if (response.isSucceed && response.data.status == 1) {
                    requestUserInfo();
                } else {
                    ToastUtils.show(response.dataMessage());
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * On success toasts a confirmation and writes the returned counts through
     * CommonUtils.updateUserCounts; a failed reply asks the user to log in again; a transport
     * error does nothing.
     */
    private void requestUserInfo() {
        ApiRequests.fetchUserInfo(getContext(), new ResultListener() {
            @Override
            public void onSuccess(Object result) {
                WWUploadCountRes response = new Gson().fromJson(result.toString(), WWUploadCountRes.class);
                if (response.isSucceed) {
                    ToastUtils.show("评论成功");
                    CommonUtils.updateUserCounts(RechargeTipDialog.this.getContext(), response);
                } else {
                    ToastUtils.show("请求用户信息失败！请重新登录");
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Centers the window at 70% of the cached CommonUtils.screenWidth, truncated to int (1080 px
     * gives 756), with wrap-content height; returns early when there is no window.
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
     * Setters only store values; call them before show() because onCreate applies them once.
     */
    public void setTitleText(String text) {
        title = text;
    }

    public void setContentText(String text) {
        content = text;
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    public void setSureButton(String text, View.OnClickListener listener) {
        sureText = text;
        sureListener = listener;
    }
}
