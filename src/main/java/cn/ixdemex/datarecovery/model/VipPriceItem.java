/*
 * Pairs a display title with one price entry from the VIP info response.
 */
package cn.ixdemex.datarecovery.model;

import cn.ixdemex.datarecovery.network.Response.WWVipInfoRes;

public class VipPriceItem {

    public WWVipInfoRes.Price vipPrice;
    public String title;
}
