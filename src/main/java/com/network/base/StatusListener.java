package com.network.base;

/**
 * 状态回调
 */
public interface StatusListener {
    /**
     * 成功回调
     *
     * @param path the saved picture's path, or null
     */
    void onSuccess(String path);

    /**
     * 失败回调
     */
    void onFailure();
}
