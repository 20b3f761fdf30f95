/*
 * Has no onStart or onCompleted hooks, which EasyHttp's own callback declares.
 */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

/**
 * Stand-in for EasyHttp's callback: both methods are called on the main thread.
 */
public abstract class SimpleCallBack<T> {

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
