package com.bilibili.bbq.web.bili;

/**
 * A module that also listens to the page: WebProxy tells it when a page starts (onError, with the
 * url that was left) and when it finishes (onSuccess).
 */
public abstract class CallbackJsbModule extends JsbModule.BaseJsbModule {

    public abstract void onError(String url);

    public abstract void onSuccess(String url);
}
