/*
 * Shows price plans as selectable cards and marks one plan at a time through the isSelect flag on
 * the shared ShowPriceTypes objects. The constructor preselects the last plan. Each card click
 * goes through selectPrice, which rewrites the flags and rebinds every row, and then passes the
 * chosen plan to the hosting WWVipActivity with the value 2. Both the constructor and the click
 * handler cast the context to WWVipActivity, so it must be one.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PriceAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private List<ShowPriceTypes> prices;
    private List<RelativeLayout> selectedLayouts = new ArrayList<>();
    /**
     * Only stored by setType and returned by getType; binding never reads it.
     */
    private int priceType;

    public PriceAdapter2(Context context, List<ShowPriceTypes> prices) {
        this.context = context;
        this.prices = prices;
        // Preselecting the last entry needs a non-empty list: with no prices, get(size - 1)
        // becomes get(-1) and throws IndexOutOfBoundsException.
        selectPrice(prices.get(prices.size() - 1));
        ((WWVipActivity) context).setSelectedPrice(prices.get(prices.size() - 1), 2);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.price_adapter, parent, false);
        return new PriceViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ShowPriceTypes model = prices.get(position);
        PriceViewHolder vh = (PriceViewHolder) holder;
        // The ##.## pattern drops trailing zeros and keeps every integer digit, so 30.0 shows as
        // 30, 19.9 as 19.9 and 128 as 128.
        String priceString = new DecimalFormat("##.##").format(model.wechatPrice);
        vh.moneyText.setText(priceString);
        vh.moneyText.setPressed(model.isSelect);
        // priceNo 4 shows an icon and a fixed label in place of displayName; the per-unit text
        // becomes INVISIBLE rather than GONE, so the card keeps its height.
        if (model.priceNo == 4) {
            vh.unlimitedIcon.setVisibility(View.VISIBLE);
            vh.numText.setText("永久会员");
            vh.singlePriceText.setVisibility(View.INVISIBLE);
        } else {
            vh.unlimitedIcon.setVisibility(View.GONE);
            vh.numText.setText(model.displayName);
            vh.singlePriceText.setVisibility(View.VISIBLE);
        }
        // Number of months the price covers, used for the per-month price
        int months;
        switch (model.priceNo) {
            case 3:
                months = 12;
                break;
            case 2:
                months = 3;
                break;
            default:
                months = 1;
                break;
        }
        // The per-unit line divides aliPrice, while the headline above formats wechatPrice; for
        // example priceNo 3 with aliPrice 120 gives 120 / 12 = 10, shown as 10元/月.
        double price = model.aliPrice / months;
        String singlePrice = new DecimalFormat("##.##").format(price);
        // The suffix follows the row position, not priceNo: only the first row gets 元/张, and every
        // other row gets 元/月.
        if (position == 0) {
            vh.singlePriceText.setText(singlePrice + "元/张");
        } else {
            vh.singlePriceText.setText(singlePrice + "元/月");
        }

        // The card's selected state and the amount's pressed state both follow isSelect, so they
        // change only when a rebind happens after the flags change.
        vh.container.setSelected(model.isSelect);

        vh.container.setOnClickListener(v -> onPriceClick(model, v));
    }

    private void onPriceClick(ShowPriceTypes model, View v) {
        selectPrice(model);
        ((WWVipActivity) context).setSelectedPrice(model, 2);
    }


    /**
     * Every flag is cleared first, so for a plan taken from the list the toggle below always
     * leaves it as the only selected one; notifyDataSetChanged then rebinds all rows to show that.
     */
    public void selectPrice(ShowPriceTypes price) {
        for (ShowPriceTypes type : prices) {
            type.isSelect = false;
        }
        price.isSelect = !price.isSelect;
        notifyDataSetChanged();
    }

    public void setSelectedLayouts(RelativeLayout... selectedLayouts) {
        this.selectedLayouts.clear();
        for (RelativeLayout selectedLayout : selectedLayouts) {
            this.selectedLayouts.add(selectedLayout);
        }
    }

    /**
     * Clears the flags without notifying the adapter, so visible cards keep their selected look
     * until the next rebind.
     */
    public void clearSelection() {
        for (ShowPriceTypes type :
                prices) {
            type.isSelect = false;
        }
    }

    public void setType(int type) {
        this.priceType = type;
    }

    public int getType() {
        return priceType;
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    private static class PriceViewHolder extends RecyclerView.ViewHolder {
        private TextView numText;
        private TextView moneyText;
        private TextView preText;
        private LinearLayout container;
        private TextView singlePriceText;
        private ImageView unlimitedIcon;

        PriceViewHolder(View itemView) {
            super(itemView);
            preText = itemView.findViewById(R.id.tv_money_pre);
            numText = itemView.findViewById(R.id.tv_recover_num);
            moneyText = itemView.findViewById(R.id.tv_money);
            container = itemView.findViewById(R.id.linearLayout);
            unlimitedIcon = itemView.findViewById(R.id.iv_unlimited);
            singlePriceText = itemView.findViewById(R.id.tv_single_price);
        }
    }
}
