/*
 * Turns an Rx stream of responses into onSuccess or onFailure. A non-null response with code 200
 * succeeds. A null response, any other code or a stream error fails with a message.
 */
package com.network.base;

import com.network.ww.WWNwException;
import com.network.ww.WWBaseRes;
import java.net.SocketTimeoutException;

import rx.Subscriber;

/**
 * 观察者
 */
public abstract class ResponseSubscriber<T extends WWBaseRes> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(T response) {
        dispatchResponse(response);
    }


    /**
     * 分发响应结果
     *
     * @param baseResponse baseResponse
     */
    public void dispatchResponse(T baseResponse) {
        // Each onNext is dispatched on its own, so a stream of several responses can call
        // onSuccess several times.
        if (baseResponse == null) {
            onFailure("返回数据为空");
        } else {
            int code = baseResponse.getCode();
            String msg = baseResponse.getMessage();
            //假定code为200
            if (code == 200) {
                onSuccess(baseResponse);
            } else {
                onFailure(msg);
            }
        }
    }


    public abstract void onSuccess(T response);

    public abstract void onFailure(String msg);

    /**
     * Timeouts get a fixed message; WWNwException and all other errors pass their own message,
     * which may be null.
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
            onFailure(e.getMessage());
        }
    }
}
