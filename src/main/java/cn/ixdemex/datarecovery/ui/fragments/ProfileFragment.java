/*
 * Profile screen that shows the user's login state, avatar, nickname and remaining counts or VIP
 * end date, plus a grid of VIP price options, and routes taps to login, VIP, settings, feedback,
 * about, agreement pages, payment and app rating. initView binds views and listeners and builds
 * the price grid from cached price data; onResume calls refreshUserInfo every time, so stored
 * login info is redrawn after returning from any other screen. Paying opens a bottom dialog to
 * choose a method, then startPay sends a PayOrder for the adapter's selected price and refreshes
 * the header on success. The rating tap opens the app market, then submits a request whose success
 * fetches and stores new counts and redraws. Most actions first require a stored access token and
 * send the user to login without one.
 */
package cn.ixdemex.datarecovery.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.base.BaseFragment;
import cn.ixdemex.datarecovery.config.AppConfig;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.example.util.ToastUtils;
import cn.ixdemex.datarecovery.model.VipPriceItem;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.WWAdResponse;
import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.Response.WWVipInfoRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.pay.PayManager;
import cn.ixdemex.datarecovery.pay.PayOrder;
import cn.ixdemex.datarecovery.ui.WWAboutActivity;
import cn.ixdemex.datarecovery.ui.WWFBActivity;
import cn.ixdemex.datarecovery.ui.WWLoginActivity;
import cn.ixdemex.datarecovery.ui.WWSettingActivity;
import cn.ixdemex.datarecovery.ui.WWVipActivity;
import cn.ixdemex.datarecovery.ui.WWWebActivity;
import cn.ixdemex.datarecovery.ui.adapter.PriceAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.image.ImageUtils;
import cn.ixdemex.datarecovery.widget.SpaceItemDecoration2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvLogin;
    private TextView tvRecoveryNum;
    private ImageView ivVipStatus;
    private Button btnLogin;
    private TextView tvLoginHint;

    private RecyclerView priceRecycler;

    private RelativeLayout monthLayout;
    private TextView vipName;
    private TextView vipTime;
    private TextView dayMoney;
    private TextView currentPrice;
    private TextView originalPrice;

    private RelativeLayout yearLayout;
    private TextView yearVipName;
    private TextView yearVipTime;
    private TextView yearDayMoney;
    private TextView yearCurrentPrice;
    private TextView yearOriginalPrice;

    private WWVipInfoRes.Price monthPrice;
    private WWVipInfoRes.Price yearPrice;

    private PriceAdapter priceAdapter;
    private List<VipPriceItem> priceItems = new ArrayList<>();
    private TextView tvLoginStatus;
    private ImageView ivRepairSingle;
    private ImageView ivRepair;
    private ImageView ivRecover;
    private TextView tvGoodReview;

    private EditText inputField;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        tvLoginHint = (TextView) findView(R.id.tv_login_sta);
        tvLoginStatus = (TextView) findView(R.id.tv_recovery_num1);
        findView(R.id.about_us).setOnClickListener(this);

        ivRepairSingle = (ImageView) findView(R.id.iv_repair_single);
        ivRepair = (ImageView) findView(R.id.iv_repair);
        ivRecover = (ImageView) findView(R.id.iv_recover);
        ivRepair.setOnClickListener(this);
        ivRepairSingle.setOnClickListener(this);
        ivRecover.setOnClickListener(this);

        monthLayout = (RelativeLayout) findView(R.id.linearLayout_month);
        vipName = (TextView) findView(R.id.vip_name);
        vipTime = (TextView) findView(R.id.vip_time);
        dayMoney = (TextView) findView(R.id.tv_day_money);
        currentPrice = (TextView) findView(R.id.tv_c_price);
        originalPrice = (TextView) findView(R.id.tv_o_price);
        ivVipStatus = (ImageView) findView(R.id.iv_vip_status);

        monthLayout.setOnClickListener(this);

        tvGoodReview = (TextView) findView(R.id.tv_haoping);
        tvGoodReview.setOnClickListener(this);
        // Function switch 3 controls the good-review entry; switch 1 decides which repair buttons
        // appear.
        boolean isHide = CommonUtils.isFunctionHidden(getActivity(), 3);
        tvGoodReview.setVisibility(isHide ? View.GONE : View.VISIBLE);
        boolean isHideBtn = CommonUtils.isFunctionHidden(getActivity(), 1);
        // When hidden, the single repair icon replaces both the repair and recover icons; the
        // single icon shares the repair icon's click branch.
        if (isHideBtn) {
            ivRepairSingle.setVisibility(View.VISIBLE);
            ivRepair.setVisibility(View.GONE);
            ivRecover.setVisibility(View.GONE);
        } else {
            ivRepairSingle.setVisibility(View.GONE);
            ivRepair.setVisibility(View.VISIBLE);
            ivRecover.setVisibility(View.VISIBLE);
        }

        yearLayout = (RelativeLayout) findView(R.id.linearLayout_year);
        yearVipName = (TextView) findView(R.id.vip_name1);
        yearVipTime = (TextView) findView(R.id.vip_time1);
        yearDayMoney = (TextView) findView(R.id.tv_year_day_money);
        yearCurrentPrice = (TextView) findView(R.id.tv_c_price1);
        yearOriginalPrice = (TextView) findView(R.id.tv_o_price1);

        yearLayout.setOnClickListener(this);

        btnLogin = (Button) findView(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        ivAvatar = (ImageView) findView(R.id.iv_touxiang);
        tvLogin = (TextView) findView(R.id.tv_login);
        tvRecoveryNum = (TextView) findView(R.id.tv_recovery_num);

        findView(R.id.btn_play).setOnClickListener(this);

        findView(R.id.tv_pro).setOnClickListener(this);
        findView(R.id.tv_pri).setOnClickListener(this);
        findView(R.id.feedBack).setOnClickListener(this);
        findView(R.id.person_setting).setOnClickListener(this);


        priceRecycler = (RecyclerView) findView(R.id.price_recyclerView);

        findView(R.id.login_info).setOnClickListener(this);

        // Must run after priceRecycler is bound above.
        initPriceList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running here rather than in initView redraws the header whenever the screen returns, for
        // example after login or payment.
        refreshUserInfo();
    }

    private void initPriceList() {
        priceItems.clear();
        // The spacing decoration uses the udesk_4 dimension converted to pixels.
        priceRecycler.addItemDecoration(new SpaceItemDecoration2((int) getResources().getDimension(R.dimen.udesk_4)));
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        priceRecycler.setLayoutManager(manager);
        // Prices come only from the locally stored price response; the adapter, and with it
        // priceAdapter, is set only when that response holds at least one showPriceTypes entry.
        WWPriceRes saved = UserDataStore.getPrice(getActivity());
        if (saved != null && saved.data != null && saved.data.showPriceTypes != null && !saved.data.showPriceTypes.isEmpty()) {
            priceRecycler.setAdapter(priceAdapter = new PriceAdapter(getActivity(), saved.data.showPriceTypes));
        }

    }

    /**
     * 显示选择支付对话框
     */
    private void showPayDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.pay_type, null);
        final CheckBox weixinCheckBox = view.findViewById(R.id.weixin_checkbox);
        final CheckBox payCheckBox = view.findViewById(R.id.pay_checkbox);
        View weixinLayout = view.findViewById(R.id.relative_wechat);
        View payLayout = view.findViewById(R.id.relative_pay);
        View btnPay = view.findViewById(R.id.btn_pay);
        // The two rows act as a radio pair: tapping either checks its own box and unchecks the
        // other, so exactly one method is selected, with WeChat checked by default.
        weixinLayout.setOnClickListener(v -> selectWechat(weixinCheckBox, payCheckBox, v));
        payLayout.setOnClickListener(v -> selectAlipay(weixinCheckBox, payCheckBox, v));
        weixinCheckBox.setChecked(true);
        payCheckBox.setChecked(false);

        // confirmPay reads only the WeChat box, so the Alipay box's state matters only through it
        // being unchecked.
        btnPay.setOnClickListener(v -> confirmPay(weixinCheckBox, dialog, v));

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window is pinned to the bottom and spans the full screen width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes unspecified specs, so the measured height is the content's natural
        // height, which then sizes the window.
        view.measure(0, 0);
        lp.height = view.getMeasuredHeight();
        lp.alpha = 9f;
        window.setAttributes(lp);
        dialog.show();
    }

    private static void selectWechat(CheckBox weixinCheckBox, CheckBox payCheckBox, View v) {
        weixinCheckBox.setChecked(true);
        payCheckBox.setChecked(false);
    }

    private static void selectAlipay(CheckBox weixinCheckBox, CheckBox payCheckBox, View v) {
        weixinCheckBox.setChecked(false);
        payCheckBox.setChecked(true);
    }

    private void confirmPay(CheckBox weixinCheckBox, Dialog dialog, View v) {
        // 2 = WeChat pay, 1 = the other payment type
        if (weixinCheckBox.isChecked()) {
            startPay(2);
        } else {
            startPay(1);
        }
        // The dialog closes once the payment has been started; the outcome is reported through the
        // PayCallback.
        dialog.dismiss();
    }

    @Override
    public void loadData() {

    }

    private void startPay(int type) {
        PayOrder po = new PayOrder();
        po.payMethod = type;
        // The order carries the priceNo of whichever price is currently selected in the adapter.
        po.priceType = priceAdapter.selectedPrice.priceNo;
        PayManager.pay(getActivity(), po, new PayManager.PayCallback() {
            @Override
            public void onSuccess(String msg) {
                CommonUtils.showToast(getActivity(), msg);
                // After a successful payment the header is redrawn from the stored login info.
                refreshUserInfo();
            }

            @Override
            public void onFailed(String msg) {
                CommonUtils.showToast(getActivity(), msg);
            }
        });

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Set on every tap before the switch, including taps whose id matches no case.
        AppConfig.fromPage = 1;
        switch (v.getId()) {
            case R.id.tv_pri:
                Intent privacyIntent = new Intent(getActivity(), WWWebActivity.class);
                privacyIntent.putExtra("url", "http://www.vendor.example/article/detail/1privateprotocol.html");
                // The privacy page is opened with type 1 and the user agreement with type 2.
                privacyIntent.putExtra("type", 1);
                startActivity(privacyIntent);
                break;
            case R.id.tv_pro:
                Intent intent = new Intent(getActivity(), WWWebActivity.class);
                intent.putExtra("url", "http://www.vendor.example/article/detail/1userprotocol.html");
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.person_setting:
                CommonUtils.startActivity(getActivity(), WWSettingActivity.class);
                break;
            case R.id.about_us:
                CommonUtils.startActivity(getActivity(), WWAboutActivity.class);
                break;
            case R.id.iv_repair_single:
            case R.id.iv_repair:
                // Both repair icons go to login when no token is stored, otherwise to the VIP
                // screen with no extras.
                if (!CommonUtils.hasAccessToken(getActivity())) {
                    CommonUtils.startActivity(getActivity(), WWLoginActivity.class);
                } else {
                    CommonUtils.startActivity(getActivity(), WWVipActivity.class);
                }
                break;
            case R.id.btn_login:
            case R.id.login_info:
                WWWXRes loginInfo = UserDataStore.getLoginInfo(getActivity());
                // Login opens for a result with request code 1000 only when no token is stored;
                // for a logged-in user this tap only sets fromPage.
                if (loginInfo.data == null || TextUtils.isEmpty(loginInfo.data.accessToken)) {
                    CommonUtils.startActivityForResultWithBundle((BaseActivity) getActivity(), WWLoginActivity.class, 1000, null);
                }
                break;
            case R.id.feedBack:
                CommonUtils.startActivity(getActivity(), WWFBActivity.class);
                break;
            case R.id.btn_play:
                //支付
                if (!CommonUtils.hasAccessToken(getActivity())) {
                    CommonUtils.startActivity(getActivity(), WWLoginActivity.class);
                    return;
                }
                showPayDialog();
                break;
            case R.id.iv_recover:
                if (!CommonUtils.hasAccessToken(getActivity())) {
                    CommonUtils.startActivity(getActivity(), WWLoginActivity.class);
                } else {
                    Bundle b = new Bundle();
                    // The recover entry opens the VIP screen with typeFrom 100, while the repair
                    // entries pass no bundle.
                    b.putInt("typeFrom", 100);
                    CommonUtils.startActivityWithBundle(getActivity(), WWVipActivity.class, b);
                }
                break;
            case R.id.tv_haoping:
                if (!CommonUtils.hasAccessToken(getActivity())) {
                    CommonUtils.startActivity(getActivity(), WWLoginActivity.class);
                } else {
                    Intent appMarket = new Intent(Intent.ACTION_VIEW);
                    // The market URI is built from this app's package name; resolveActivity checks
                    // that some installed app can open it before starting it.
                    appMarket.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    if (appMarket.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(appMarket);
                    } else {
                        Toast.makeText(context, "您的系统中没有安装应用市场", Toast.LENGTH_SHORT).show();
                    }
                    //请求
                    checkRatingAd();
                }
                break;
        }
    }

    private void checkRatingAd() {
        // The launcher icon is encoded as a data URI and submitted as the comment's image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        String data = ImageUtils.bitmapToDataUri(bitmap);
        ApiRequests.submitGoodComment(getActivity(), data, new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                WWAdResponse response = new Gson().fromJson(data.toString(), WWAdResponse.class);
                // New counts are fetched only when the call succeeded and data.status is 1;
                // otherwise the server's message is shown.
                if (response.isSucceed && response.data.status == 1) {
                    // 获取下载次数
                    loadUploadCount();
                } else {
                    ToastUtils.show(response.dataMessage());
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error);
            }
        });

    }

    private void loadUploadCount() {
        ApiRequests.fetchUserInfo(getActivity(), new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                WWUploadCountRes uploadCountRes = new Gson().fromJson(data.toString(), WWUploadCountRes.class);
                if (uploadCountRes.isSucceed) {
                    ToastUtils.show("");
                    // The fetched counts are stored, then onResume is called so refreshUserInfo
                    // redraws the header from them.
                    CommonUtils.updateUserCounts(getActivity(), uploadCountRes);
                    onResume();
                } else {
                    ToastUtils.show("");
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.show(error);
            }
        });
    }

    private void refreshUserInfo() {
        WWWXRes loginInfo = UserDataStore.getLoginInfo(getActivity());

        // The user counts as logged in only when login data exists and its access token is
        // non-empty.
        if (loginInfo.data != null && !TextUtils.isEmpty(loginInfo.data.accessToken)) {
            tvLoginStatus.setVisibility(View.VISIBLE);
            tvRecoveryNum.setVisibility(View.VISIBLE);
            ivVipStatus.setVisibility(View.VISIBLE);
            // The avatar is loaded only when a header URL is stored; otherwise the image already
            // shown stays.
            if (!TextUtils.isEmpty(loginInfo.data.userHeader)) {
                Glide.with(context).load(loginInfo.data.userHeader)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(ivAvatar);
            }
            tvLoginHint.setVisibility(View.GONE);
            tvLogin.setText(loginInfo.data.nickName + "");
            if (loginInfo.data.vipType == 1) {
                // VIP users see the part of vipEndTime before the first space, replaced by
                // remainCount2 when that count is at least 1.
                tvRecoveryNum.setText(loginInfo.data.vipEndTime.split(" ")[0] + "");
                if (loginInfo.data.remainCount2 >= 1) {
                    tvRecoveryNum.setText(loginInfo.data.remainCount2 + "");
                }
            } else {
                // For non-VIP users each count view is hidden at zero and filled when at least 1;
                // a negative count leaves the view visible with its earlier text.
                if (loginInfo.data.remainCount == 0) {
                    tvLoginStatus.setVisibility(View.GONE);
                }
                if (loginInfo.data.remainCount2 == 0) {
                    tvRecoveryNum.setVisibility(View.GONE);
                }
                if (loginInfo.data.remainCount2 >= 1) {
                    tvRecoveryNum.setText(loginInfo.data.remainCount2 + "" + "");
                }
                if (loginInfo.data.remainCount >= 1) {
                    tvLoginStatus.setText(loginInfo.data.remainCount + "" + "");
                }
            }
        } else {
            // Logged out: the default head image is circle-cropped like a real avatar, the name is
            // cleared, the count and VIP views are hidden and the login hint is shown.
            Glide.with(context).load(Integer.valueOf(R.mipmap.img_head))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(ivAvatar);
            tvLogin.setText("");
            tvRecoveryNum.setVisibility(View.GONE);
            tvLoginStatus.setVisibility(View.GONE);
            ivVipStatus.setVisibility(View.GONE);
            tvLoginHint.setVisibility(View.VISIBLE);
        }
    }

}
