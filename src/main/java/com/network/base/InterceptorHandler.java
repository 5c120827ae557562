package com.network.base;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器接口
 */
public interface InterceptorHandler {

    /**
     * 请求拦截
     *
     * @param request request
     * @return Request
     */
    Request interceptRequest(Request request, Interceptor.Chain chain);

    /**
     * 响应拦截
     *
     * @param response response
     * @return Response
     * @throws IOException
     */
    Response interceptResponse(Response response, Interceptor.Chain chain) throws IOException;
}
