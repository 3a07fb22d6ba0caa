/*
 * Decides on and performs uploads over HTTP. shouldPost delegates to PostDecider. postEvents
 * checks for a session, splits the events with EventSplitter, then posts each package
 * synchronously with OkHttp and reports one PostResult per package to the callback. Failures are
 * reported as negative status codes instead of exceptions.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.lib.neuron.internal.exception.NeuronException;
import com.bilibili.lib.neuron.model.NeuronEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.danmaku.android.log.BLog;

/**
 * HTTP请求方与服务器进行交互
 */
public class HttpPoster implements PostPolicy {
    private final PostDecider decider;
    private final PostCallback callback;
    private final OkHttpClient client;
    private final boolean debug;

    public HttpPoster(PostCallback callback) {
        // Connect, write and read may each take up to 60 seconds, and postEvents posts packages
        // one after another, so it can block its calling thread that long for each package.
        client = HttpClientProvider.getBuilder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();
        this.callback = callback;
        this.decider = new PostDecider();
        // Verbose logging follows config.verbose, which is read once at construction.
        this.debug = NeuronManager2.getInstance().getConfig().verbose;
    }

    @Override
    public boolean shouldPost(boolean urgent, int size) {
        boolean handled = decider.shouldPost(urgent, size);
        if (debug) {
            BLog.v("neuron.poster",
                    "Handle events=" + size
                            + ", force=" + urgent
                            + ", should continue=" + handled);
        }
        return handled;
    }

    @Override
    public void postEvents(boolean force, List<NeuronEvent> events) {
        // Without a session id nothing is sent, and the whole list is reported with -2.
        if (TextUtils.isEmpty(NeuronManager2.getInstance().getSessionId())) {
            callback.onResult(new PostResult(events, -2));
            return;
        }

        List<EventPackage> packages = new EventSplitter()
                .split(force, events);
        if (debug) {
            BLog.v("neuron.poster",
                    "Handle events=" + events.size()
                            + ", force=" + force
                            + ", split to packages=" + packages.size());
        }

        if (packages.isEmpty()) {
            callback.onResult(new PostResult(events, -3));
            return;
        }

        // The callback fires once per package, so one postEvents call can yield several results,
        // each holding only that package's events.
        for (EventPackage pkg : packages) {
            PostResult result = postPackage(pkg);
            callback.onResult(result);
        }
    }


    private PostResult postPackage(EventPackage pack) {
        List<NeuronEvent> events = pack.getEvents();

        byte[] bytes;
        try {
            // An encoding failure reports -6 with zero bytes and skips the request.
            bytes = ProtobufEncoder.encode(events);
        } catch (NeuronException e) {
            e.printStackTrace();
            return new PostResult(events, -6);
        }

        int size = bytes.length;
        RequestBody rb = RequestBody
                .create(MediaType.parse("text/plain"), bytes);

        Request request = new Request.Builder()
                .url(pack.getUrl())
                .post(rb)
                .header("neuron-events", String.valueOf(events.size()))
                .build();
        Response response = null;
        int statusCode;
        // The status is the HTTP code when a response arrives, -5 on IOException and -4 on any
        // other Throwable. The response is closed in finally, so the connection is released
        // whatever happens.
        try {
            response = client.newCall(request)
                    .execute();
            statusCode = response.code();
            if (debug) {
                BLog.v("neuron.poster",
                        "Send package with events=" + events.size()
                                + ", bytes=" + size
                                + ", statusCode=" + statusCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
            statusCode = -5;//execute error
        } catch (Throwable ignored) {
            statusCode = -4;//other error
        } finally {
            if (response != null) {
                response.close();
            }
        }

        // bytes is the encoded body size even when the request failed.
        return new PostResult(events, size, statusCode);
    }
}
