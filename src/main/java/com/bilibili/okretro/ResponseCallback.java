package com.bilibili.okretro;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Receives the whole body of a call: a 2xx answer goes to onSuccess (the body may be null), any
 * other answer or a failure goes to onError.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (isCancel()) {
            return;
        }
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (isCancel()) {
            return;
        }
        onError(t);
    }

    /** A caller whose screen is gone answers true, and the answer is dropped. */
    public boolean isCancel() {
        return false;
    }

    public abstract void onSuccess(T data);

    public abstract void onError(Throwable t);
}
