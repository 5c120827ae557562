package cn.ixdemex.datarecovery.network.Response;

import com.network.ww.WWBaseRes;

/**
 * Adds no fields; carries only what WWBaseRes declares.
 */
public class WWUserInfoRes extends WWBaseRes {
}
