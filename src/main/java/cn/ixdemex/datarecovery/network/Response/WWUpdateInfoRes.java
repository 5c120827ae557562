package cn.ixdemex.datarecovery.network.Response;

/**
 * Reply of ApiService.checkUpdate: the newest version the server offers, as in WWUpdateRes.
 */
public class WWUpdateInfoRes extends WWUpdateRes {
}
