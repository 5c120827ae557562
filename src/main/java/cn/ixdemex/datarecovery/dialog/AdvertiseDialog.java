/*
 * Shows a promotional image that can be closed only through its close icon, because touches
 * outside and the back key are both ignored. Tapping the image first tells the listener. A user
 * without an access token is then sent to login. Otherwise the click is recorded, this app's page
 * is opened in an app market, and the launcher icon is uploaded as a data URI. An upload whose
 * data status is 1 leads to a user-info request whose counts are stored, and the dialog is
 * dismissed when that request returns or when either request errors.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWAdResponse;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.ui.WWLoginActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.image.ImageUtils;
import cn.ixdemex.datarecovery.util.TokenManager;

import com.google.gson.Gson;

public class AdvertiseDialog extends Dialog implements View.OnClickListener {
    /**
     * Context passed in at construction; it starts the login and market activities, supplies the
     * package name and shows the toast.
     */
    private Context context;
    private ImageView closeView;
    private ImageView bgView;
    private TextView messageView;
    private String adId;
    /**
     * Notified on both close and image taps; may be null, so every call is guarded.
     */
    private AdvertiseCancelListener listener;

    public AdvertiseDialog(@NonNull Context context, AdvertiseCancelListener listener) {
        super(context, R.style.AdvertiseDialog_style);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Factory that turns off cancel-on-outside-touch, so only the close icon or the image tap can
     * end the dialog.
     */
    public static AdvertiseDialog create(Context context, AdvertiseCancelListener listener) {
        AdvertiseDialog dialog = new AdvertiseDialog(context, listener);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can be looked up only after setContentView, so initViews and then bindListeners
        // must follow it in this order.
        setContentView(R.layout.dialog_adevertise);
        initViews();
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        // While the dialog is visible the back key is swallowed; super.onBackPressed, which would
        // cancel the dialog, runs only when it is not showing.
        if (isShowing()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        closeView = findViewById(R.id.iv_close_advertise);
        bgView = findViewById(R.id.iv_bg);
    }


    private void bindListeners() {
        closeView.setOnClickListener(this);
        bgView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_advertise:
                // Dismisses before telling the listener, so the listener sees the dialog already
                // closed.
                dismiss();
                if (listener != null) {
                    listener.cancelAdvertiseDialog();
                }
                break;
            case R.id.iv_bg:
                // The listener is told before the login check, so it hears the tap even when the
                // user is sent to login and the dialog stays open.
                if (listener != null) {
                    listener.cancelAdvertiseDialog();
                }
                // Without an access token the flow stops here: no click flag, no market page and
                // no report.
                if (!CommonUtils.hasAccessToken(context)) {
                    CommonUtils.startActivity(context, WWLoginActivity.class);
                    return;
                }

                // The clicked flag is stored before the market intent is tried, so it is set even
                // when no market app exists.
                TokenManager.setAdClicked(context, true);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                // resolveActivity returns null when no installed app handles market links;
                // startActivity would then throw ActivityNotFoundException, so a toast saying no
                // app market is installed is shown instead.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not a market app was opened.
                reportAdClick();
                break;
        }
    }

    /**
     * 上传应用图标，成功后刷新用户信息
     */
    private void reportAdClick() {
        // Decodes the launcher icon resource into a bitmap and turns it into a data-URI string
        // that is sent as the comment image.
        String image = ImageUtils.bitmapToDataUri(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_launcher));
        ApiRequests.submitGoodComment(getContext(), image, new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                WWAdResponse adResponse = gson.fromJson(data.toString(), WWAdResponse.class);
                // Only a succeeded response whose data status equals 1 triggers the user-info
                // refresh; otherwise the server's message is toasted and the dialog stays open.
                if (adResponse.isSucceed && adResponse.data.status == 1) {
                    requestUserInfo();
                } else {
                    ToastUtils.show(adResponse.dataMessage());
                }
            }

            @Override
            public void onError(String error) {
                // A network error only closes the dialog; nothing is shown to the user.
                dismiss();
            }
        });
    }


    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        ApiRequests.fetchUserInfo(getContext(), new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                // Dismissed before parsing, so the dialog closes whether or not the response
                // reports success.
                dismiss();
                Gson gson = new Gson();
                WWUploadCountRes res = gson.fromJson(data.toString(), WWUploadCountRes.class);
                if (res.isSucceed) {
                    CommonUtils.updateUserCounts(getContext(), res);
                } else {
                    ToastUtils.show("请求用户信息失败！请重新登录");
                }
            }

            @Override
            public void onError(String error) {
                dismiss();
            }
        });
    }

    /**
     * Callback fired on either tap, letting the host react to the ad being closed or followed.
     */
    public interface AdvertiseCancelListener {
        void cancelAdvertiseDialog();
    }
}
