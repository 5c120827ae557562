package cn.ixdemex.datarecovery.network.Response;

import com.network.base.BaseResponse;

/**
 * Adds no fields; carries only what BaseResponse declares.
 */
public class WWUserInfoRes extends BaseResponse {
}
