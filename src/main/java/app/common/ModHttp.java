/*
 * Fetches a URL with HTTP GET and returns the response body as a stream, which the caller reads
 * and closes. fetchStream builds a new client from the shared provider builder, with 10-second
 * connect and read timeouts and redirects followed. It attaches a no-store request and runs the
 * call synchronously on the calling thread. Failures during the call come out as a ModException
 * with code 200.
 */
package app.common;

import com.bilibili.lib.mod.exception.ModException;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ModHttp {
    /**
     * No-store stops OkHttp's cache from keeping the response, so each fetch is a fresh network
     * download.
     */
    private static final CacheControl cacheControl =
            new CacheControl.Builder().noStore().build();

    public static InputStream fetchStream(String url) throws ModException {
        OkHttpClient client = buildClient();
        Request request = buildRequest(url);
        Call call = client.newCall(request);

        try {
            Response response = call.execute();
            // A non-2xx response is closed here because no stream is handed back. Its status code
            // can still be read afterwards for the message.
            if (!response.isSuccessful()) {
                response.close();
                throw new ModException(200, "http " + response.code() + " for: " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new ModException(200, "null body for: " + url);
            }
            // The response stays open while the caller reads this stream, and closing the stream
            // releases the connection.
            return body.byteStream();
        } catch (Exception e) {
            // ModExceptions thrown by the checks above pass through unchanged. Anything else, such
            // as an IOException from execute, is wrapped.
            if (e instanceof ModException) throw ((ModException) e);
            else throw new ModException(200, e);
        }
    }

    private static Request buildRequest(String subUrl) {
        Request.Builder builder = new Request.Builder().url(subUrl);
        builder.cacheControl(cacheControl);
        return builder.get().build();
    }

    private static OkHttpClient buildClient() {
        return HttpClientProvider.getBuilder().
                connectTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).followRedirects(true).build();
    }

}
