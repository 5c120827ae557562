/*
 * Rewrites each outgoing request's scheme, host and port to those of AppConfig.serverUrl, leaving
 * its path and query alone, and passes responses through unchanged. The server url is read again
 * on every request, so a change to it applies from the next call.
 */
package com.network.base;

import android.text.TextUtils;

import java.io.IOException;

import cn.ixdemex.datarecovery.config.AppConfig;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points every request at the server of AppConfig.serverUrl (scheme, host and port), keeping its
 * path and query. With no server set, requests go where the code sends them.
 */
public class DefaultInterceptorHandler implements InterceptorHandler {

    @Override
    public Request interceptRequest(Request request, Interceptor.Chain chain) {
        HttpUrl url = redirect(request.url());
        // Hands back the very same request when redirect returned the url unchanged, so nothing is
        // rebuilt.
        return url == request.url() ? request : request.newBuilder().url(url).build();
    }

    @Override
    public Response interceptResponse(Response response, Interceptor.Chain chain) throws IOException {
        return response;
    }

    /** The url on the configured server, or the url itself when no server is set. */
    public static HttpUrl redirect(HttpUrl url) {
        // An empty serverUrl, or one HttpUrl.parse cannot read (it returns null), leaves the url
        // as it is.
        HttpUrl server = TextUtils.isEmpty(AppConfig.serverUrl) ? null : HttpUrl.parse(AppConfig.serverUrl);
        if (server == null) {
            return url;
        }
        // The server's port always replaces the request's port, even when the server url names
        // none (http then means port 80).
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }
}
