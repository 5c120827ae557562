/*
 * Two public ints set by the caller before paying; both default to zero, and nothing checks them.
 */
package cn.ixdemex.datarecovery.pay;

/**
 * One order for PayManager.pay: the pay method (PayManager.ALIPAY or WECHAT) and the priceNo of
 * the chosen plan, sent to the server as priceType.
 */
public class PayOrder {
    public int payMethod;
    public int priceType;
}
