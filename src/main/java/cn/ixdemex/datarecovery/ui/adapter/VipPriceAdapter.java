/*
 * Lists VIP price plans, marks one as selected and reports every choice to the hosting
 * WWVipActivity through setSelectedPrice, so the adapter must be created with that activity as its
 * context. It preselects the last plan and shows the unlimited badge for priceNo 24. A per-unit
 * price is computed only for plans with priceNo 21 or above. Selection is stored in each plan's
 * isSelect flag, and the whole list is rebound to redraw it.
 */
package cn.ixdemex.datarecovery.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.network.Response.ShowPriceTypes;
import cn.ixdemex.datarecovery.ui.WWVipActivity;
import cn.ixdemex.datarecovery.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description vip页面金额列表见适配器
 */

public class VipPriceAdapter extends RecyclerView.Adapter {
    private List<ShowPriceTypes> priceList;
    private List<RelativeLayout> selectorLayouts = new ArrayList<>();
    private Context context;
    private int type;

    public VipPriceAdapter(Context context, List<ShowPriceTypes> priceList) {
        this.context = context;
        this.priceList = priceList;
        // priceList.size() - 1 requires a non-empty list, and the activity is told about this
        // default at once, so it has a price before any tap.
        selectPrice(priceList.get(priceList.size() - 1)); // 默认选中最后一项
        ((WWVipActivity) context).setSelectedPrice(priceList.get(priceList.size() - 1), 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new VipPriceItemHolder(LayoutInflater.from(context).inflate(R.layout.price_adapter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 设置价格列表。
        ShowPriceTypes price = priceList.get(position);
        VipPriceItemHolder itemHolder = (VipPriceItemHolder) viewHolder;
        // At most two decimals are printed and trailing zeros are dropped, e.g. 99.90 prints as
        // 99.9.
        String priceString = new DecimalFormat("##.##").format(price.wechatPrice);
        itemHolder.money.setText(priceString);
        itemHolder.recoverNum.setText(price.displayName);
        // The badge depends on the plan number, not on its display name.
        if (price.priceNo == 24) {
            itemHolder.unlimited.setVisibility(View.VISIBLE);
        } else {
            itemHolder.unlimited.setVisibility(View.GONE);
        }
        int num = CommonUtils.extractDigits(price.displayName);
        // Only plans with priceNo 21 or above get a per-unit price: aliPrice divided by the digits
        // in the name, e.g. 30 over 10 shows "3元/张". For other plans this field is emptied.
        if (price.priceNo >= 21) {
            double sprice = price.aliPrice / num;
            String singlePrice = new DecimalFormat("##.##").format(sprice);
            itemHolder.singlePrice.setText(singlePrice + "元/张");
        } else {
            itemHolder.singlePrice.setText("");
        }

        itemHolder.container.setSelected(price.isSelect);
        // A tap selects the plan and then reports it to the activity.
        itemHolder.container.setOnClickListener(view -> onItemClick(price, view));
    }

    /**
     * Passes the same value 1 as the constructor, so the activity receives the same kind of call
     * for the default and for taps.
     */
    private void onItemClick(ShowPriceTypes price, View view) {
        selectPrice(price);
        ((WWVipActivity) context).setSelectedPrice(price, 1);
    }

    /**
     * Public so the activity can change the selection itself. Clearing every flag before the
     * toggle means the chosen plan always ends up selected and all others do not. Unlike
     * onItemClick, it does not notify the activity.
     */
    public void selectPrice(ShowPriceTypes price) {
        for (ShowPriceTypes p : priceList) {
            p.isSelect = false;
        }
        price.isSelect = !price.isSelect;
        // Rebinding every row is what removes the highlight from the previously selected plan.
        notifyDataSetChanged();
    }

    public void setLayouts(RelativeLayout... layouts) {
        selectorLayouts.clear();
        for (RelativeLayout layout : layouts) {
            selectorLayouts.add(layout);
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemCount() {
        return priceList.size();
    }

    private static class VipPriceItemHolder extends RecyclerView.ViewHolder {
        private TextView recoverNum; //套餐标题
        private TextView money; // 套餐实价
        private TextView moneyPre; // 货币符号 ¥
        private LinearLayout container;
        private ImageView unlimited;
        private TextView singlePrice;

        VipPriceItemHolder(View itemView) {
            super(itemView);
            moneyPre = itemView.findViewById(R.id.tv_money_pre);
            recoverNum = itemView.findViewById(R.id.tv_recover_num);
            money = itemView.findViewById(R.id.tv_money);
            container = itemView.findViewById(R.id.linearLayout);
            unlimited = itemView.findViewById(R.id.iv_unlimited);
            singlePrice = itemView.findViewById(R.id.tv_single_price);
        }
    }
}
