/*
 * Runs each request through an optional InterceptorHandler, refuses to send it when NetworkUtils
 * reports no connection, and lets the handler replace the response.
 */
package com.network.base;

import com.network.ww.WWNwException;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器
 */
public class NetInterceptor implements Interceptor {
    private InterceptorHandler handler;
    public NetInterceptor(InterceptorHandler handler){
        this.handler = handler;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Log.i("NetDebug", "NetInterceptor");
        Request request = chain.request();
        if (handler!=null){
            request = handler.interceptRequest(request,chain);
        }
        // The check follows the request rewrite, so an offline device gets a WWNwException and no
        // request is sent.
        if (!NetworkUtils.isOnline()) {
            throw new WWNwException("当前没有网络，请检查您的网络！");
        }
        Response response = chain.proceed(request);
        if (handler!=null){
            Response newResponse = handler.interceptResponse(response,chain);
            // A null from the handler keeps the original response.
            if (newResponse!=null)return newResponse;
        }
        return response;
    }
}
