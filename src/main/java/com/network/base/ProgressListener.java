package com.network.base;

/**
 * 进度监听器
 */
public interface ProgressListener {
    /**
     * 下载并保存结束后回调
     */
    void onFinish();

    /**
     * 异常回调
     *
     * @param t t
     */
    void onError(Throwable t);

    /**
     * 读取数据
     *
     * @param bytesRead 已读取的字节数
     * @param totalSize 总字节数
     */
    void onProgress(long bytesRead, long totalSize);
}
