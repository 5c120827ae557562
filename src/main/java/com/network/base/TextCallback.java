/*
 * Receives a text result on success or a message on failure.
 */
package com.network.base;

/**
 * string回调
 */
public interface TextCallback {
    void onSuccess(String text);

    void onFailure(String msg);
}
