/*
 * Fetches image bytes over HTTP with OkHttp for Fresco's network producer. createFetchState wraps
 * the pipeline's consumer in FormatCheckConsumer, so a final result of unknown format becomes a
 * failure. fetch builds a FetchTask, registers cancellation on the producer context and runs the
 * task on the OkHttp dispatcher's executor. The task maps the URI, sends a GET that the cache must
 * not store, with an optional Range header, and executes it synchronously. It records timing,
 * status code and size in the NetworkFetchState, streams the body to the pipeline callback, and
 * then reports completion to the optional FetchCallback. getExtraMap exposes the recorded time and
 * the final size.
 */
package com.bilibili.lib.image;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.imagepipeline.common.BytesRange;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.DelegatingConsumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import com.facebook.imagepipeline.producers.ProducerContext;

import com.facebook.common.logging.FLog;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.image.EncodedImage;

import app.common.HttpClientProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network fetcher backed by OkHttp.
 * <p>
 * Rejects images of unknown format through {@link FormatCheckConsumer}, records the
 * response size when the content length is known and the time spent fetching each image.
 */
public final class ImageNetworkFetcher extends BaseNetworkFetcher<ImageNetworkFetcher.NetworkFetchState> {

    /**
     * Created when the class loads; the constructor is private, so getInstance is the only way to
     * reach it.
     */
    private static final ImageNetworkFetcher instance = new ImageNetworkFetcher();
    /**
     * no-store on the request tells OkHttp not to write these responses to its HTTP cache.
     */
    private static final CacheControl cacheControl = new CacheControl.Builder().noStore().build();

    private final OkHttpClient client;
    private final ExecutorService executor;

    /**
     * Handed to each FetchTask when fetch runs; when null, no completion notification is sent.
     */
    private FetchCallback callback;
    /**
     * When null, or when it returns null or throws, the request goes to the original URI.
     */
    private UriMapper uriMapper;

    /**
     * Network interceptor that stamps each outgoing network request with the current
     * elapsedRealtime in milliseconds; executeRequest looks for this header on response.request().
     */
    private static Response addRequestHeader(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("X-Bili-Img-Request", String.valueOf(SystemClock.elapsedRealtime())).build());
    }

    private ImageNetworkFetcher() {
        // Keeps at most 3 idle connections for 1 minute, and fails connects after 10 seconds and
        // reads after 15 seconds.
        client = HttpClientProvider.getBuilder()
                .connectionPool(new ConnectionPool(3, 1L, TimeUnit.MINUTES))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(ImageNetworkFetcher::addRequestHeader)
                .build();
        // Tasks run on the dispatcher's own executor service, and each one blocks its thread in a
        // synchronous call.
        executor = client.dispatcher().executorService();
    }

    @Override
    public NetworkFetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        // The wrapper turns a final result whose format is unknown into onFailure.
        return new NetworkFetchState(new FormatCheckConsumer(consumer), context);
    }

    @Override
    public void fetch(final NetworkFetchState fetchState, NetworkFetcher.Callback callback) {
        final FetchTask fetchTask = new FetchTask(client, fetchState, callback, executor, this.callback, uriMapper);
        // The cancellation hook is registered before start, so a cancel that arrives while the
        // request is running still reaches the task.
        fetchState.getContext().addCallbacks(new BaseProducerContextCallbacks() {
            @Override
            public void onCancellationRequested() {
                fetchTask.cancel();
            }
        });
        fetchTask.start();
    }

    @Override
    public Map<String, String> getExtraMap(NetworkFetchState ctx, int imageSize) {
        // For example, a fetch finishing 350 ms after requestTime with a pipeline-reported size of
        // 20480 gives total_time "350" and image_size "20480".
        Map<String, String> extras = new HashMap<>(2);
        extras.put("total_time", Long.toString(ctx.totalTime));
        extras.put("image_size", Integer.toString(imageSize));
        return extras;
    }

    @Override
    public void onFetchCompletion(NetworkFetchState ctx, int size) {
        // Replaces the Content-Length value stored in executeRequest with the byte count the
        // pipeline reports at completion.
        ctx.size = size;
    }

    public static ImageNetworkFetcher getInstance() {
        return instance;
    }

    public interface FetchCallback {
        void onFetched(NetworkFetchState fetchState);
    }

    public interface UriMapper {
        Uri mapUri(Uri input);
    }

    public static class NetworkFetchState extends FetchState {

        /**
         * The timestamp, in milliseconds, when the image fetch was started.
         * Moved forward to the time the request header was written, if that is later.
         */
        long requestTime;

        /**
         * The time it took to fetch the image from the network, in milliseconds.
         */
        public long totalTime;

        /**
         * The size of the requested image, in bytes.
         */
        public long size;

        /**
         * HTTP status of the last response, -100 when call.execute threw IOException, and 0 before
         * any response.
         */
        public int responseCode;

        public NetworkFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext) {
            super(consumer, producerContext);
        }
    }

    /**
     * Runs the network request of a single {@link NetworkFetchState}.
     */
    private static class FetchTask {

        final NetworkFetchState fetchState;
        final NetworkFetcher.Callback consumer;
        final Call.Factory callFactory;
        final Executor executor;
        final FetchCallback callback;
        final UriMapper uriMapper;

        /**
         * Guarded by the fetchState monitor; cancel writes it and isCancelled reads it.
         */
        boolean cancelled;
        /**
         * Set in executeRequest and cleared by onFinish only on the non-cancelled path; doFetch
         * returns at once while it is non-null.
         */
        Call call;

        FetchTask(Call.Factory callFactory, NetworkFetchState fetchState,
                  NetworkFetcher.Callback callback, Executor executor,
                  FetchCallback fetchCallback, UriMapper mapper) {
            this.callFactory = callFactory;
            this.fetchState = fetchState;
            this.consumer = callback;
            this.executor = executor;
            this.callback = fetchCallback;
            this.uriMapper = mapper;
        }

        void start() {
            executor.execute(this::doFetch);
        }


        /**
         * A mapper that throws, or that yields null or an empty string, falls back to
         * uri.toString().
         */
        private void doFetch() {
            if (call != null) {
                return;
            }

            Uri uri = fetchState.getUri();
            String url = null;

            try {
                if (uriMapper != null) {
                    Uri mappedUri = uriMapper.mapUri(uri);
                    if (mappedUri != null) {
                        url = mappedUri.toString();
                    }
                }
            } catch (Exception ignored) {
            }

            try {
                if (TextUtils.isEmpty(url)) {
                    url = uri.toString();
                }
                final Request.Builder request = new Request.Builder()
                        .cacheControl(cacheControl)
                        .url(url)
                        .get();

                // When the image request carries a BytesRange, it is sent as an HTTP Range header.
                final BytesRange range = fetchState.getContext().getImageRequest().getBytesRange();

                if (range != null) {
                    request.header("Range", range.toHttpRangeHeaderValue());
                }

                // Exceptions from building the request, including a malformed url, go to
                // consumer.onFailure(e) instead of escaping the executor thread.
                executeRequest(request.build()); // May block
            } catch (Exception e) {
                consumer.onFailure(e);
            }
        }

        private void executeRequest(Request request) {
            // Checked before the Call is created, so a task cancelled while queued never touches
            // the network and skips onFinish.
            if (isCancelled()) {
                return;
            }

            call = callFactory.newCall(request);

            ResponseBody body;
            Response response = null;

            // The outer finally runs on every path below, including the early returns, so onFinish
            // also runs after failures.
            try {
                try {
                    // Taken just before the blocking call, so totalTime includes connection setup
                    // and transfer.
                    fetchState.requestTime = SystemClock.elapsedRealtime();
                    response = call.execute(); // May block
                } catch (IOException e) {
                    // -100 marks a transport failure with no HTTP status; notifyFailure stays
                    // silent if the task was cancelled meanwhile.
                    fetchState.responseCode = -100;
                    notifyFailure(e);
                    return;
                }

                int code = response.code();
                final String serverTime = response.request().header("X-Bili-Img-Request");
                if (serverTime != null) {
                    // A non-numeric value throws NumberFormatException, which reaches the catch in
                    // doFetch and is reported as a failure.
                    final long serverTimestamp = Long.parseLong(serverTime);
                    // Only a later stamp replaces requestTime, so totalTime can only shrink; for
                    // example, a start at 1000 and a stamp at 1040 make 1040 the base.
                    if (serverTimestamp > fetchState.requestTime) {
                        fetchState.requestTime = serverTimestamp;
                    }
                }
                fetchState.responseCode = code;

                // Only full (200) and partial (206) content is accepted; a 304 or 404, for
                // example, fails with the response text in the message.
                if (!(code == 200 || code == 206)) {
                    final Exception e = new IOException("Unexpected HTTP code " + response);
                    notifyFailure(e);
                    return;
                }

                if (isCancelled()) {
                    return;
                }

                if (code == 206) {
                    final String contentRange = response.header("Content-Range");
                    final BytesRange responseRange = BytesRange.fromContentRangeHeader(contentRange);
                    // A parsed range equal to 0 to Integer.MAX_VALUE covers the whole image, so it
                    // is not recorded and the status flags stay unchanged.
                    if (responseRange != null && (responseRange.from != 0 || responseRange.to != Integer.MAX_VALUE)) {
                        fetchState.setResponseBytesRange(responseRange);
                        fetchState.setOnNewResultStatusFlags(8);
                    }
                }

                body = response.body();
                long contentLength = body.contentLength();
                // OkHttp gives -1 for an unknown length; any negative value is normalised to -1,
                // which is both stored and passed to onResponse.
                if (contentLength < 0) {
                    contentLength = -1;
                }
                fetchState.size = contentLength;

                try {
                    // The pipeline reads the stream on this thread; an IOException here is
                    // reported even if the task was cancelled, and the body is closed on every
                    // path.
                    consumer.onResponse(body.byteStream(), (int) contentLength);
                } catch (IOException e) {
                    consumer.onFailure(e);
                } finally {
                    body.close();
                }
            } finally {
                if (response != null) {
                    response.close();
                }
                onFinish();
            }
        }


        /**
         * The flag is set under the lock first, so isCancelled checks on the fetch thread see it.
         * Off the main thread, the consumer is notified and the call cancelled right away. On the
         * main thread the same work is posted to the executor, and the Runnable reads the call
         * field when it runs.
         */
        void cancel() {
            synchronized (fetchState) {
                cancelled = true;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                consumer.onCancellation();
                Call call = this.call;
                if (call != null) {
                    call.cancel();
                }
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        consumer.onCancellation();
                        if (call != null) {
                            call.cancel();
                        }
                    }
                });
            }
        }

        boolean isCancelled() {
            synchronized (fetchState) {
                return cancelled;
            }
        }

        /**
         * Skipped for cancelled tasks. Otherwise, for example, requestTime 1000 and a finish at
         * 1350 give totalTime 350 before FetchCallback is notified.
         */
        void onFinish() {
            if (isCancelled()) {
                FLog.i("NetworkFetcher", "Finish on cancelled %s", fetchState.getUri());
                return;
            }
            fetchState.totalTime = SystemClock.elapsedRealtime() - fetchState.requestTime;
            if (callback != null) {
                callback.onFetched(fetchState);
            }

            call = null;
        }

        /**
         * Suppresses failure reports once the task is cancelled, so a cancelled fetch gets only
         * onCancellation.
         */
        private void notifyFailure(Exception e) {
            if (!isCancelled()) {
                consumer.onFailure(e);
            }
        }
    }

    private static class FormatCheckConsumer extends DelegatingConsumer<EncodedImage, EncodedImage> {

        FormatCheckConsumer(Consumer<EncodedImage> consumer) {
            super(consumer);
        }

        @Override
        protected void onNewResultImpl(EncodedImage newResult, int status) {
            // Only results for which isLast(status) holds are checked; any other result is forwarded
            // unchanged.
            if (newResult != null && isLast(status)) {
                final ImageFormat imageFormat = newResult.getImageFormat();
                // The failure replaces the result, so the wrapped consumer receives onFailure and
                // never this final image; null results are forwarded unchanged.
                if (imageFormat == ImageFormat.UNKNOWN) {
                    IllegalArgumentException exception = new IllegalArgumentException("unknown image format");
                    FLog.i("NetworkFetcher", "Unsupported format!", exception);
                    getConsumer().onFailure(exception);
                    return;
                }
            }
            getConsumer().onNewResult(newResult, status);
        }
    }
}
