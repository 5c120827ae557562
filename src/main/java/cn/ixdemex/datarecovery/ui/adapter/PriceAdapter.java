/*
 * Lists price plans that can be bought and marks a single plan as selected. Selection lives in
 * each plan's isSelect flag. selectPrice clears every flag, sets the chosen plan, rebinds the
 * whole list and records the plan in selectedPrice, which callers read to learn the current
 * choice. The constructor preselects the first plan, so the list must not be empty. Each row shows
 * wechatPrice, the plan's name, an unlimited badge for one specific name, and a per-unit price
 * computed from aliPrice.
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
import cn.ixdemex.datarecovery.util.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 金额列表见适配器
 */

public class PriceAdapter extends RecyclerView.Adapter {
    private List<ShowPriceTypes> priceList;
    private List<RelativeLayout> selectorLayouts = new ArrayList<RelativeLayout>();
    private Context context;
    private int type;
    public ShowPriceTypes selectedPrice; // 当前选中的订单

    public PriceAdapter(Context context, List<ShowPriceTypes> priceList) {
        this.context = context;
        this.priceList = priceList;
        selectPrice(priceList.get(0));
        selectedPrice = priceList.get(0);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new PriceItemHolder(LayoutInflater.from(context).inflate(R.layout.price_adapter, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // 设置价格列表。
        ShowPriceTypes price = priceList.get(position);
        PriceItemHolder itemHolder = (PriceItemHolder) viewHolder;
        // The pattern ##.## prints at most two decimals and drops trailing zeros, e.g. 12.50
        // becomes 12.5 and 30.0 becomes 30.
        String priceString = new DecimalFormat("##.##").format(price.wechatPrice);
        itemHolder.money.setText(priceString);
        itemHolder.recoverNum.setText(price.displayName);
        // The unlimited badge depends only on displayName exactly matching this literal.
        itemHolder.unlimited.setVisibility(price.displayName.equals("包月") ? View.VISIBLE : View.GONE);
        int num = CommonUtils.extractDigits(price.displayName);
        // When extractDigits returns 0, the row shows fixed text instead of a per-unit price, so
        // no division by zero is done.
        if (num == 0) {
            itemHolder.singlePrice.setText("限时特惠");
        } else {
            // The per-unit price divides aliPrice by the extracted count, e.g. 20 over 4 shows
            // 5元/张, while the main price above uses wechatPrice.
            double sprice = price.aliPrice / num;
            String singlePrice = new DecimalFormat("##.##").format(sprice);
            itemHolder.singlePrice.setText(singlePrice + "元/张");
        }
        itemHolder.container.setSelected(price.isSelect);
        // Taps go through selectPrice, which rebinds all rows so the previously chosen plan loses
        // its selected look.
        itemHolder.container.setOnClickListener(view -> onItemClick(price, view));
    }

    private void onItemClick(ShowPriceTypes price, View view) {
        selectPrice(price);
    }

    private void selectPrice(ShowPriceTypes price) {
        clearSelection();
        // clearSelection has just set every flag to false, so this toggle always sets the plan to
        // true; tapping the selected plan again keeps it selected.
        price.isSelect = !price.isSelect;
        notifyDataSetChanged();
        selectedPrice = price;
    }

    public void setLayouts(RelativeLayout... layouts) {
        selectorLayouts.clear();
        for (RelativeLayout layout : layouts) {
            selectorLayouts.add(layout);
        }
    }

    /**
     * 取消所有选中项
     */
    public void clearSelection() {
        // Resets only the flags; it neither redraws the rows nor changes selectedPrice.
        for (ShowPriceTypes price : priceList) {
            price.isSelect = false;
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

    private static class PriceItemHolder extends RecyclerView.ViewHolder {
        private TextView recoverNum; //套餐标题
        private TextView money; // 套餐实价
        private TextView moneyPre; // 货币符号 ¥
        private LinearLayout container;
        private ImageView unlimited;
        private TextView singlePrice;

        PriceItemHolder(View itemView) {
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
