package com.network.base;

import okhttp3.CookieJar;

/**
 * 网路请求配置信息
 */
public interface NetConfig {
    /**
     * 获取是否开启日志
     *
     * @return boolean
     */
    boolean isLoggingEnabled();


    /**
     * 获取超时时间
     *
     * @return long
     */
    long getConnectTimeout();

    /**
     * 获取读取超时时间
     *
     * @return long
     */
    long getReadTimeout();

    /**
     * 获取写入超时时间
     *
     * @return long
     */
    long getWriteTimeout();


    /**
     * 得到cookie对象
     *
     * @return CookieJar
     */
    CookieJar getCookieJar();

}
