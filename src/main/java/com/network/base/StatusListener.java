package com.network.base;

/**
 * 状态回调
 */
public interface StatusListener {
    /**
     * 失败回调
     *
     * @param msg msg
     */
    void onFailure(String msg);

    /**
     * 完成回调
     */
    void onFinish();
}
