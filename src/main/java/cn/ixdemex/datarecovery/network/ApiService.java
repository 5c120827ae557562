/*
 * Declares the Retrofit endpoints the app calls; each returns an rx.Observable of a typed response
 * that the caller subscribes to for the parsed reply. Every route except checkUpdate carries an
 * absolute URL, which Retrofit uses as given instead of joining it to a base URL. checkUpdate
 * takes its whole URL at call time through @Url. Request bodies are either a JSONObject or a
 * HashMap, encoded by whatever converter the Retrofit instance was built with.
 */
package cn.ixdemex.datarecovery.network;

import cn.ixdemex.datarecovery.network.Response.WWPriceRes;
import cn.ixdemex.datarecovery.network.Response.WWResponse;
import cn.ixdemex.datarecovery.network.Response.WWUpInfoSetModelResponse;
import cn.ixdemex.datarecovery.network.Response.WWUpdateInfoRes;
import cn.ixdemex.datarecovery.network.Response.WWUploadCountRes;
import cn.ixdemex.datarecovery.network.Response.WWWXRes;
import cn.ixdemex.datarecovery.network.Response.model.ScanFile;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * fetchStartConfigInfo and startConfig post to the same start-config route and differ only in the
 * type the reply is parsed into.
 */
public interface ApiService {

    //检查更新
    @POST
    rx.Observable<WWUpdateInfoRes> checkUpdate(@Url String url);

    //验证码登录
    @POST("https://api.example/api/v1/account/login-with-val-code")
    rx.Observable<WWWXRes> loginWithValCode(@Body JSONObject json);

    //获取启动配置
    @POST("https://api.example/api/v1/start-info/start-config")
    rx.Observable<ScanFile> fetchStartConfigInfo(@Body JSONObject json);

    //获取启动配置
    @POST("https://api.example/api/v1/start-info/start-config")
    rx.Observable<WWPriceRes> startConfig(@Body JSONObject json);

    //检查更新
    @POST("https://api.example/api/v1/start-info/common-upgrade")
    rx.Observable<WWResponse> commonUpgrade(@Body HashMap<String, Object> map);

    //反馈
    @POST("https://api.example/api/v1/start-info/send-feed-back")
    rx.Observable<WWUploadCountRes> sendFeedback(@Body HashMap<String, Object> map);

    //上传使用次数
    @POST("https://api.example/api/v1/pay/upload-used-count")
    rx.Observable<WWUploadCountRes> uploadUsedCount(@Body JSONObject json);

    //获取升级信息
    @POST("https://api.example/api/Orders/Upgrade")
    rx.Observable<WWUpInfoSetModelResponse> upgradeOrder(@Body JSONObject json);

}
