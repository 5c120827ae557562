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

public interface ApiService {

    //检查更新
    @POST
    rx.e_2<WWUpdateInfoRes> checkUpdate(@Url String url);

    //验证码登录
    @POST("https://api.example/api/v1/account/login-with-val-code")
    rx.e_2<WWWXRes> loginWithValCode(@Body JSONObject json);

    //获取启动配置
    @POST("https://api.example/api/v1/start-info/start-config")
    rx.e_2<ScanFile> fetchStartConfigInfo(@Body JSONObject json);

    //获取启动配置
    @POST("https://api.example/api/v1/start-info/start-config")
    rx.e_2<WWPriceRes> startConfig(@Body JSONObject json);

    //检查更新
    @POST("https://api.example/api/v1/start-info/common-upgrade")
    rx.e_2<WWResponse> commonUpgrade(@Body HashMap<String, Object> map);

    //反馈
    @POST("https://api.example/api/v1/start-info/send-feed-back")
    rx.e_2<WWUploadCountRes> sendFeedback(@Body HashMap<String, Object> map);

    //上传使用次数
    @POST("https://api.example/api/v1/pay/upload-used-count")
    rx.e_2<WWUploadCountRes> uploadUsedCount(@Body JSONObject json);

    //获取升级信息
    @POST("https://api.example/api/Orders/Upgrade")
    rx.e_2<WWUpInfoSetModelResponse> upgradeOrder(@Body JSONObject json);

}
