/*
 * One price option with Alipay and WeChat amounts and their original prices, a remark and a
 * selection flag, ordered by WeChat price.
 */
package cn.ixdemex.datarecovery.network.Response;

import java.io.Serializable;

public class ShowPriceTypes implements Serializable,Comparable<ShowPriceTypes> {
    public int priceNo;
    // 显示名称
    public String displayName;
    // 支付宝金额
    public double aliPrice;
    // 原价
    public double originalAliPrice;
    // 微信价格
    public  double wechatPrice;
    //微信原价
    public  double originalWechatPrice;
    //备注
    public String remark;
    public int isContinuePay;
    //是否选中
    public boolean isSelect;
    /**
     * Compares wechatPrice only, so 9.9 sorts before 19.9, and two options with equal WeChat
     * prices compare as 0 whatever their aliPrice holds.
     */
    @Override
    public int compareTo(ShowPriceTypes o) {
        return Double.compare(this.wechatPrice, o.wechatPrice);
    }
}
