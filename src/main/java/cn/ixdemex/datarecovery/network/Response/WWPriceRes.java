package cn.ixdemex.datarecovery.network.Response;

import com.network.base.BaseResponse;

public class WWPriceRes extends BaseResponse {
    /**
     * Stays null until assigned, so check it before reading prices or messages.
     */
    public WWData data;

}
