package com.bilibili.bbq.web.bili;

/**
 * A listener module that ignores the page events; subclasses add their bridge methods.
 */
public class DefaultCallbackJsbModule extends CallbackJsbModule {

    @Override
    public void onError(String url) {
    }

    @Override
    public void onSuccess(String url) {
    }
}
