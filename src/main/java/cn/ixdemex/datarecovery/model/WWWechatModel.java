/*
 * Bean with six string fields and matching getters and setters. There is no validation or
 * conversion, so each value reaches its reader exactly as it was set.
 */
package cn.ixdemex.datarecovery.model;

/**
 * The WeChat pay parameters of an order, as PayManager hands them to the WeChat SDK.
 */
public class WWWechatModel {
    private String appid;
    private String prepayId;
    private String nonceStr;
    private String partnerid;
    private String paySign;
    /**
     * Kept as a String like the other fields, so no numeric parsing happens here.
     */
    private String timeStamp;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPaySign() {
        return paySign;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
