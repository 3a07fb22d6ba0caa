/*
 * Re-sends a request while the response code is outside the successful range, up to maxRetries
 * extra attempts. With 4 that is at most five attempts, and the last response is returned even if
 * it still failed.
 */
package app.common;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求失败时重试，最多maxRetries次;
 */
public class RetryInterceptor implements Interceptor {
    public final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryCount = 0;
        //不超过maxRetries重试次数
        Response response = chain.proceed(request);
        while (!response.isSuccessful() && retryCount < maxRetries) {
            retryCount++;
            AppLog.logError("RetryIntercepter", "-----" + retryCount);
            // Closing the failed response releases its connection before the next attempt. An
            // IOException from proceed is not retried.
            response.close();
            response = chain.proceed(request);
        }

        return response;
    }
}
