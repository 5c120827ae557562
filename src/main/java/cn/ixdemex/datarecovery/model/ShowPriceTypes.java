/*
 * Serializable bean for one displayed price option: a display name and number, current and
 * original prices for two payment channels, a remark, and a continuous-pay marker held as an int.
 * Each field is private and is reached only through a plain getter and setter pair, with no
 * validation or derived values.
 */
package cn.ixdemex.datarecovery.model;

import java.io.Serializable;

/**
 * 展示价格类实体
 */

public class ShowPriceTypes implements Serializable {

    /** 显示名称**/
    private String displayName;

    /** 价格编号**/
    private int priceNo;

    /** 支付宝价钱**/
    private double aliPrice;

    /** 微信价钱**/
    private double wechatPrice;

    /** 支付宝原价钱**/
    private double originalAliPrice;

    /** 微信原价钱**/
    private double originalWechatPrice;

    /** 备注**/
    private String remark;

    /** 是否连续支付**/
    private int isContinuePay;


    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * priceNo is a bare int; this class does not check that it is unique across options.
     */
    public void setPriceNo(int priceNo) {
        this.priceNo = priceNo;
    }

    public int getPriceNo() {
        return priceNo;
    }

    /**
     * Prices are doubles, so each stored amount is a binary approximation of the decimal value
     * that was set.
     */
    public void setAliPrice(double aliPrice) {
        this.aliPrice = aliPrice;
    }

    public double getAliPrice() {
        return aliPrice;
    }

    public void setWechatPrice(double wechatPrice) {
        this.wechatPrice = wechatPrice;
    }

    public double getWechatPrice() {
        return wechatPrice;
    }

    /**
     * Original prices sit beside the current ones as separate fields, and nothing here relates one
     * to the other.
     */
    public void setOriginalAliPrice(double originalAliPrice) {
        this.originalAliPrice = originalAliPrice;
    }

    public double getOriginalAliPrice() {
        return originalAliPrice;
    }

    public void setOriginalWechatPrice(double originalWechatPrice) {
        this.originalWechatPrice = originalWechatPrice;
    }

    public double getOriginalWechatPrice() {
        return originalWechatPrice;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Kept as an int rather than a boolean, and the class places no limit on which values it
     * accepts.
     */
    public void setIsContinuePay(int isContinuePay) {
        this.isContinuePay = isContinuePay;
    }

    public int getIsContinuePay() {
        return isContinuePay;
    }
}
