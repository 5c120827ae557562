/*
 * Adds a single url string to the fields WWBaseRes already carries.
 */
package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

/**
 * 支付接口返回的结果
 */
public class WWPayRes extends WWBaseRes {
    public String url;

}
