package app.common;

import com.bilibili.lib.mod.exception.ModException;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class ModHttp {
    /**
     * Built once and shared by every request this class makes.
     */
    private static final CacheControl cacheControl =
            new CacheControl.Builder().b().d();

    /**
     * A null body fails with code 200. Any other failure is wrapped into code 200 too, while a
     * ModException passes through unchanged.
     */
    public static InputStream fetchStream(String url) throws ModException {
        // A new client is built from the shared builder on every fetch.
        OkHttpClient client = buildClient();
        Request request = buildRequest(url);
        Call call = client.newCall(request);

        try {
            ResponseBody body = call.b().h();
            if (body == null) {
                throw new ModException(200, "null body for: " + url);
            }
            return body.d();
        } catch (Exception e) {
            if (e instanceof ModException) throw ((ModException) e);
            else throw new ModException(200, e);
        }
    }

    private static Request buildRequest(String subUrl) {
        Request.Builder builder = new Request.Builder().a(subUrl);
        builder.cacheControl(cacheControl);
        return builder.a().b();
    }

    private static OkHttpClient buildClient() {
        return HttpClients.getBuilder().
                a(10L, TimeUnit.SECONDS).b(10L, TimeUnit.SECONDS).b(true).c();
    }

}
