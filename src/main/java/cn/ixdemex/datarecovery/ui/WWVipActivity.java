/*
 * Plan purchase screen. initData shows the plans from the start config saved by UserDataStore, or
 * fetches and saves that config first when none is stored. showPrices keeps only the plans that
 * match where the screen was opened from and puts them in a three-column grid. The grid reports
 * the chosen plan back through setSelectedPrice; the pay button then opens a bottom sheet to pick
 * WeChat or Alipay, and startPay hands a PayOrder to PayManager and closes the screen on success.
 */
package cn.ixdemex.datarecovery.ui;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.api.ApiRequests;
import cn.ixdemex.datarecovery.base.BaseActivity;
import cn.ixdemex.datarecovery.data.UserDataStore;
import cn.ixdemex.datarecovery.network.NetworkClient;
import cn.ixdemex.datarecovery.network.Response.ShowPriceTypes;
import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.pay.PayManager;
import cn.ixdemex.datarecovery.pay.PayOrder;
import cn.ixdemex.datarecovery.ui.adapter.VipPriceAdapter;
import cn.ixdemex.datarecovery.util.CommonUtils;
import cn.ixdemex.datarecovery.widget.SpaceItemDecoration2;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP plans of the saved start config. Opened with typeFrom 100 (recovery screens) it lists the
 * recovery plans, otherwise the repair plans; the pay button pays the chosen plan.
 */
public class WWVipActivity extends BaseActivity {
    /** Recovery plans carry priceNo 21 and above (priced per picture in VipPriceAdapter). */
    private static final int FIRST_RECOVERY_PRICE_NO = 21;

    private RecyclerView priceRecycler;
    /**
     * 100 when opened from the recovery screens; any other value, including the default 0 when the
     * extra is missing, selects the repair plans.
     */
    private int typeFrom;
    /**
     * Null until a plan is chosen; the pay button does nothing while it is null.
     */
    private ShowPriceTypes selectedPrice;
    /**
     * Kept with the chosen plan, but the paying path here reads only selectedPrice.
     */
    private int selectedType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView() {
        setTitleBarVisible(true);
        setBackVisible(true);
        setRightVisible(false);
        bindBackFinish(this);
        setTitleText("开通会员");
        typeFrom = getIntent().getIntExtra("typeFrom", 0);
        priceRecycler = findViewById(R.id.vip_recyclerView);
        priceRecycler.addItemDecoration(new SpaceItemDecoration2((int) getResources().getDimension(R.dimen.udesk_4)));
        priceRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        findViewById(R.id.btn_vip_pay).setOnClickListener(this::onPayClick);
    }

    @Override
    protected void initData() {
        // A saved config is used as it is and not refreshed; the server is asked only when nothing
        // usable is stored.
        WWPriceRes saved = UserDataStore.getPrice(this);
        if (saved != null && saved.data != null && saved.data.showPriceTypes != null) {
            showPrices(saved);
        } else {
            fetchPrices();
        }
    }

    /** No plans saved yet: fetch the start config, save it and show its plans. */
    private void fetchPrices() {
        ApiRequests.fetchStartConfig(this, new NetworkClient.ResultListener() {
            @Override
            public void onSuccess(Object result) {
                // Only a successful reply that carries a plan list is saved, so after a failed
                // reply the next opening fetches again.
                WWPriceRes res = new Gson().fromJson(result.toString(), WWPriceRes.class);
                if (res.isSucceed && res.data != null && res.data.showPriceTypes != null) {
                    UserDataStore.savePrice(WWVipActivity.this, res);
                    showPrices(res);
                } else {
                    CommonUtils.showToast(WWVipActivity.this, res.message);
                }
            }

            @Override
            public void onError(String error) {
                CommonUtils.showToast(WWVipActivity.this, error);
            }
        });
    }

    private void showPrices(WWPriceRes res) {
        // Example: opened with typeFrom 100, plans with priceNo 21 or 30 pass (true == true) and
        // priceNo 5 is dropped; opened with any other typeFrom, only plans below 21 pass.
        boolean recovery = typeFrom == 100;
        List<ShowPriceTypes> prices = new ArrayList<>();
        for (ShowPriceTypes price : res.data.showPriceTypes) {
            if ((price.priceNo >= FIRST_RECOVERY_PRICE_NO) == recovery) {
                prices.add(price);
            }
        }
        // When no plan matches, no adapter is set and the grid stays empty, so nothing can be
        // chosen and paying cannot start.
        if (!prices.isEmpty()) {
            priceRecycler.setAdapter(new VipPriceAdapter(this, prices));
        }
    }

    /**
     * Public so that the price grid, which is given this activity, can report the tapped plan.
     */
    public void setSelectedPrice(ShowPriceTypes price, int type) {
        selectedPrice = price;
        selectedType = type;
    }

    private void onPayClick(View view) {
        if (selectedPrice != null) {
            showPayDialog();
        }
    }

    /** The pay-type choice, as ProfileFragment shows it: WeChat (checked first) or Alipay. */
    private void showPayDialog() {
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.pay_type, null);
        final CheckBox weixinCheckBox = (CheckBox) view.findViewById(R.id.weixin_checkbox);
        final CheckBox payCheckBox = (CheckBox) view.findViewById(R.id.pay_checkbox);
        // WeChat starts checked, so the sheet always has a payment method set.
        weixinCheckBox.setChecked(true);
        payCheckBox.setChecked(false);
        // The two checkboxes act as one choice: each row click checks its own box and unchecks the
        // other.
        view.findViewById(R.id.relative_wechat).setOnClickListener(v -> {
            weixinCheckBox.setChecked(true);
            payCheckBox.setChecked(false);
        });
        view.findViewById(R.id.relative_pay).setOnClickListener(v -> {
            weixinCheckBox.setChecked(false);
            payCheckBox.setChecked(true);
        });
        view.findViewById(R.id.btn_pay).setOnClickListener(v -> {
            // Anything other than WeChat being checked means Alipay.
            startPay(weixinCheckBox.isChecked() ? PayManager.WECHAT : PayManager.ALIPAY);
            dialog.dismiss();
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width together with BOTTOM gravity makes the sheet span the bottom edge.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(lp);
        dialog.show();
    }

    private void startPay(int payMethod) {
        PayOrder order = new PayOrder();
        order.payMethod = payMethod;
        // The plan is identified to the payment side by its priceNo.
        order.priceType = selectedPrice.priceNo;
        PayManager.pay(this, order, new PayManager.PayCallback() {
            @Override
            public void onSuccess(String msg) {
                CommonUtils.showToast(WWVipActivity.this, msg);
                // Closing on success returns to the screen that opened the plans.
                finish();
            }

            @Override
            public void onFailed(String code) {
                // A failure only shows the code; the screen stays open so the user can try again.
                CommonUtils.showToast(WWVipActivity.this, code);
            }
        });
    }
}
