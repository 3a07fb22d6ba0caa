/*
 * Holds one process-wide OkHttpClient and builds POST calls for it. postJson turns a string map
 * into a JSON body and also copies each entry into the query string. postBytes puts the map into
 * the query string only and sends raw bytes as an octet-stream body. Both return an unexecuted
 * Call, so the caller decides whether to execute or enqueue it, and every request passes through
 * the interceptor chain set up once in the constructor.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BackendHost;
import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.account.AccountService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class ApiHttpClient {

    /**
     * Created lazily by getInstance and kept for the life of the process, so the client and its
     * connection pool are shared by every caller.
     */
    @SuppressLint("StaticFieldLeak")
    private static ApiHttpClient instance;
    private final OkHttpClient client;

    private ApiHttpClient(Context context) {
        // HTTP log lines go to AppLog.logError, so at BASIC level each request line and response
        // code end up in the error log.
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(ApiHttpClient::logHttpInfo);
        HttpsRedirectInterceptor httpsRedirectInterceptor = new HttpsRedirectInterceptor();

        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Application interceptors run in the order added. Logging sits outside the retry loop, so
        // one call is logged once. The user-agent and https interceptors sit inside the loop, so
        // they run again on every retry attempt.
        client = new OkHttpClient.Builder()
                .addInterceptor(BackendHost.INTERCEPTOR)
                .addInterceptor(logInterceptor)
                .addInterceptor(new RetryInterceptor(4))
                .addInterceptor(new UserAgentInterceptor(buildUserAgent()))
                .addInterceptor(httpsRedirectInterceptor)
                .readTimeout(150L, TimeUnit.SECONDS)
                .writeTimeout(150L, TimeUnit.SECONDS)
                .connectTimeout(150L, TimeUnit.SECONDS)
                .build();
    }

    private static void logHttpInfo(String message) {
        AppLog.logError("HttpLogInfo", message);
    }

    /**
     * Built once in the constructor, so the user id in the header is the one current when the
     * singleton was created.
     */
    private String buildUserAgent() {
        return "build:" + BiliConfig.getBuild() +
                "  mobi_app:" + BiliConfig.getMobiApp() +
                "  mid:" + AccountService.getInstance().getUserId() + "  ";
    }

    /**
     * Later calls return the existing instance whatever context is passed.
     */
    public static synchronized ApiHttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiHttpClient(context);
        }

        return instance;
    }

    public Call postJson(String url, Map<String, String> params,
                         Map<String, String> headers) {
        Map<String, String> paramsTmp = new HashMap<>();
        if (params != null) {
            paramsTmp.putAll(params);
        }

        Request.Builder requestBuilder = new Request.Builder();
        Set<Map.Entry<String, String>> headerSet;
        if (headers != null) {
            headerSet = headers.entrySet();
            for (Map.Entry<String, String> header : headerSet) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }

        // The form body only carries the parameters to convertFormToJson, which replaces it with a
        // JSON body. Because the body here is always a FormBody, that method always sets the URL
        // and the POST body.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        Set<Map.Entry<String, String>> parmSet = paramsTmp.entrySet();
        for (Map.Entry<String, String> param : parmSet) {
            bodyBuilder.add(param.getKey(), param.getValue());
        }
        FormBody formBody = bodyBuilder.build();
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, before any call is
        // created.
        convertFormToJson(HttpUrl.get(url), formBody, requestBuilder);
        Request request = requestBuilder.build();

        return client.newCall(request);
    }

    private void convertFormToJson(HttpUrl url, RequestBody body, Request.Builder requestBuilder) {
        if (body instanceof MultipartBody) {
            return;
        }
        try {
            boolean okhttpType = false;
            if (body instanceof FormBody) {
                okhttpType = true;
            }
            // A non-form body with content makes the method return without setting a URL or a body
            // on the builder.
            if (!okhttpType && body.contentLength() > 0) {
                return;
            }
        } catch (IOException ex) {
            return;
        }

        Uri uri;
        Uri.Builder urlBuilder = Uri.parse(url.toString()).buildUpon();
        Map<String, String> params = new HashMap<>();

        if (body instanceof FormBody) {
            FormBody newBody = (FormBody) body;
            int count = newBody.size();
            for (int i = 0; i < count; ++i) {
                // If a name repeats, the query string keeps every value but the map keeps only the
                // last one.
                urlBuilder.appendQueryParameter(newBody.name(i), newBody.value(i));
                putParam(newBody.name(i), newBody.value(i), params);
            }
        }

        uri = urlBuilder.build();

        RequestBody paramsBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                JSONObject.toJSON(params).toString());

        requestBuilder.url(uri.toString()).post(paramsBody);
    }

    private static void putParam(String key, String value, Map<String, String> params) {
        params.put(key, value);
    }

    public Call postBytes(String url,
                          Map<String,String> params, Map<String,String> headers, byte[] bytes) {
        Map<String, String> paramsTmp = new HashMap<>();
        if (params != null) {
            paramsTmp.putAll(params);
        }

        Uri uri;
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        Set<Map.Entry<String, String>> entrySet = paramsTmp.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        uri = uriBuilder.build();

        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);

        Request.Builder requestBuilder = new Request.Builder();
        Set<Map.Entry<String, String>> headerSet;

        if (headers != null) {
            headerSet = headers.entrySet();
            for (Map.Entry<String, String> header : headerSet) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }

        // A URL that OkHttp cannot parse throws IllegalArgumentException here.
        Request request = requestBuilder.url(uri.toString()).post(body).build();

        return client.newCall(request);
    }
}
