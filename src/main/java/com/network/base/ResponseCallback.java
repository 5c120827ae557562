/*
 * Receives a parsed result on success or a message on failure.
 */
package com.network.base;

/**
 * 响应回调
 */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onFailure(String msg);
}
