package app.common;

import com.bilibili.api.BiliConfig;
import com.bilibili.nativelibrary.LibBili;
import com.bilibili.nativelibrary.SignedQuery;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Adds the common parameters (app key, build, mobi_app, platform, channel, ts) to a request, and
 * signs it (a subclass's request also gets the registered default provider's parameters): a form body's fields with the added ones make the signed body, any other request has
 * its query signed. Parameters the request already carries are kept. Subclasses add their own
 * parameters in addParams after calling super.
 */
public class BaseParamsProvider {
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");

    public Request intercept(Request request) {
        Map<String, String> added = new HashMap<>();
        // The app's registered default provider (the signed-in user's access_key) goes under this one's.
        Object fallback = ApiServiceFactory.REGISTRY.get(BaseParamsProvider.class.hashCode());
        if (fallback instanceof BaseParamsProvider && fallback.getClass() != getClass()) {
            ((BaseParamsProvider) fallback).addParams(added);
        }
        addParams(added);
        Map<String, String> params = new HashMap<>();
        RequestBody body = request.body();
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            for (int i = 0; i < form.size(); i++) {
                params.put(form.name(i), form.value(i));
            }
            putAbsent(params, added);
            SignedQuery signed = LibBili.signQuery(params);
            return request.newBuilder().method(request.method(), RequestBody.create(FORM, signed.toString())).build();
        }
        HttpUrl url = request.url();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        putAbsent(params, added);
        SignedQuery signed = LibBili.signQuery(params);
        return request.newBuilder().url(url.newBuilder().encodedQuery(signed.toString()).build()).build();
    }

    private static void putAbsent(Map<String, String> params, Map<String, String> added) {
        for (Map.Entry<String, String> entry : added.entrySet()) {
            if (entry.getValue() != null && !params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    protected void addParams(Map<String, String> params) {
        params.put("appkey", BiliConfig.getSignature());
        params.put("build", String.valueOf(BiliConfig.getBuild()));
        params.put("mobi_app", BiliConfig.getMobiApp());
        params.put("platform", "android");
        params.put("channel", BiliConfig.getAppSecret());
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
