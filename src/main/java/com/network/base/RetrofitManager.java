/*
 * Holds a process-wide singleton that builds Retrofit instances over OkHttp from a NetConfig
 * passed to init. getRetrofit caches one Retrofit and one client per base URL, with Gson
 * conversion and an RxJava adapter. createProgressRetrofit builds a new, uncached pair on each
 * call that also carries a ProgressListener. init must run before either, or they throw
 * IllegalStateException; init also refreshes the NetworkUtils state from the given context.
 */
package com.network.base;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * retrofit管理类
 */
public class RetrofitManager {
    private static RetrofitManager instance;
    //超时时间 单位秒
    private static final long DEFAULT_CONNECT_TIMEOUT = 10;
    private static final long DEFAULT_READ_TIMEOUT = 10;

    //按baseUrl缓存的Retrofit与OkHttpClient
    private Map<String, Retrofit> retrofitClients = new HashMap<String, Retrofit>();
    private Map<String, OkHttpClient> okHttpClients = new HashMap<String, OkHttpClient>();
    private NetConfig configProvider;
    private InterceptorHandler interceptorHandler;


    private RetrofitManager() {
        interceptorHandler = new DefaultInterceptorHandler();

    }

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized RetrofitManager getInstance() {
        if (instance == null) {
            instance = new RetrofitManager();
        }

        return instance;
    }

    /**
     * Settings are read only when a client is built, so calling init again with a new config does
     * not change clients already cached for a base URL.
     */
    public void init(Context context,NetConfig configProvider) {
        this.configProvider = configProvider;
        //更新当前网络状态
        NetworkUtils.updateState(context);
    }

    public Retrofit getRetrofit(String baseUrl) {

        if (configProvider==null)throw new IllegalStateException("provider can not be null");
        if (TextUtils.isEmpty(baseUrl))throw new IllegalStateException("baseUrl can not be null");

        // A cache hit returns the existing Retrofit, whose client, converter and timeouts were
        // fixed on first use.
        if (retrofitClients.get(baseUrl) != null) {
            return retrofitClients.get(baseUrl);
        }
        // Gson parses and writes dates in the year-month-day hour:minute:second form.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(createOkHttpClient(baseUrl));
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        Retrofit retrofit = retrofitBuilder.build();
        retrofitClients.put(baseUrl, retrofit);
        return retrofit;
    }


    /**
     * Nothing is cached here, so each call yields a new Retrofit and client bound to its own
     * listener. No converter factory is added, so only Retrofit's built-in conversions apply, as
     * with ResponseBody.
     */
    public Retrofit createProgressRetrofit(String baseUrl,ProgressListener listener) {

        if (configProvider==null)throw new IllegalStateException("provider can not be null");
        if (TextUtils.isEmpty(baseUrl))throw new IllegalStateException("baseUrl can not be null");

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(createProgressClient(baseUrl,listener));
        retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return retrofitBuilder.build();
    }

    private OkHttpClient createOkHttpClient(String baseUrl) {

        if (configProvider==null)throw new IllegalStateException("provider can not be null");
        if (TextUtils.isEmpty(baseUrl))throw new IllegalStateException("baseUrl can not be null");

        // createOkHttpClient is called only from getRetrofit, so this map fills with the same base
        // URLs as the Retrofit cache.
        if (okHttpClients.get(baseUrl) != null) {
            return okHttpClients.get(baseUrl);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Config values are in seconds, and 0 selects the default of 10 seconds. The write timeout
        // falls back to the read default.
        builder.connectTimeout(configProvider.getConnectTimeout() == 0 ? DEFAULT_CONNECT_TIMEOUT : configProvider.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(configProvider.getReadTimeout() == 0 ? DEFAULT_READ_TIMEOUT : configProvider.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(configProvider.getWriteTimeout() == 0 ? DEFAULT_READ_TIMEOUT : configProvider.getWriteTimeout(), TimeUnit.SECONDS);

        CookieJar cookieJar = configProvider.getCookieJar();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }

        if (interceptorHandler == null)
            interceptorHandler = new DefaultInterceptorHandler();
        // OkHttp runs application interceptors in the order added. NetInterceptor's request
        // rewrite and offline check therefore come before logging, and the logger sees the
        // rewritten request.
        builder.addInterceptor(new NetInterceptor(interceptorHandler));
        //这里加日志拦截器
        if (configProvider.isLoggingEnabled()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Level BODY logs headers and full bodies of requests and responses.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        OkHttpClient okHttpClient = builder.build();
        okHttpClients.put(baseUrl, okHttpClient);
        return okHttpClient;
    }


    private OkHttpClient createProgressClient(String baseUrl,ProgressListener listener) {

        if (configProvider==null)throw new IllegalStateException("provider can not be null");
        if (TextUtils.isEmpty(baseUrl))throw new IllegalStateException("baseUrl can not be null");

        // Uses the same timeouts and cookie jar as the cached client but no logging interceptor.
        // ProgressInterceptor is added after NetInterceptor, so it runs only for requests that
        // passed the offline check.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(configProvider.getConnectTimeout() == 0 ? DEFAULT_CONNECT_TIMEOUT : configProvider.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(configProvider.getReadTimeout() == 0 ? DEFAULT_READ_TIMEOUT : configProvider.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(configProvider.getWriteTimeout() == 0 ? DEFAULT_READ_TIMEOUT : configProvider.getWriteTimeout(), TimeUnit.SECONDS);

        CookieJar cookieJar = configProvider.getCookieJar();
        if (cookieJar != null) {
            builder.cookieJar(cookieJar);
        }

        if (interceptorHandler == null)
            interceptorHandler = new DefaultInterceptorHandler();
        builder.addInterceptor(new NetInterceptor(interceptorHandler));
        builder.addInterceptor(new ProgressInterceptor(listener));
        return builder.build();
    }
}
