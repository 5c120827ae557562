/*
 * Turns an Rx stream of strings into onSuccess for each non-null value, and into onFailure for a
 * null value or a stream error.
 */
package com.network.base;

import com.network.ww.WWNwException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

/**
 * 字符串观察者
 */
public abstract class StringSubscriber extends Subscriber<String>{
    /**
     * Completion needs no handling.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(String result) {
        dispatchResult(result);
    }


    /**
     * 分发响应结果
     *
     */
    public void dispatchResult(String result) {
        if (result==null) {
            onFailure("返回数据为空");
        } else {
            onSuccess(result);
        }
    }

    public abstract void onSuccess(String result);

    public abstract void onFailure(String msg);

    /**
     * Unlike ResponseSubscriber, errors other than WWNwException and timeouts get a fixed network
     * message instead of the exception's own.
     */
    @Override
    public void onError(Throwable e) {
        //自己封装net拦截异常 统一上报
        if (e instanceof WWNwException) {
            onFailure(e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            onFailure("网络不稳定，请求超时");
        } else {
            //按业务需要添加 HttpException TimeOutException
            onFailure("请确认您的网络情况");
        }
    }
}
