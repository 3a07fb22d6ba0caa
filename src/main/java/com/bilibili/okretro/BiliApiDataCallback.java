package com.bilibili.okretro;

import app.common.ApiCallback;

/**
 * A callback that must handle both the payload of a code-0 answer and every error.
 */
public abstract class BiliApiDataCallback<T> extends ApiCallback<T> {

    @Override
    public abstract void onDataSuccess(T data);

    @Override
    public abstract void onError(Throwable t);
}
