/*
 * Callback that receives the cached network state and a fresh online check.
 */
package com.network.base;

/**
 * 网络监听
 */
public interface NetworkObserver {
    void update(int state,boolean isOnline);
}
