package com.bilibili.okretro.call;

import app.common.HttpClientProvider;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A plain GET of a full URL (report and callback links), sent in the background; the answer is
 * only closed.
 */
public final class UrlRequest {
    private final Request request;

    private UrlRequest(Request request) {
        this.request = request;
    }

    public static UrlRequest create(String url) {
        return new UrlRequest(new Request.Builder().url(url).get().build());
    }

    public void send() {
        HttpClientProvider.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
