package app.common;

import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.FreeDataStatusManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's requests through the carrier's free-data url while the free-data state (heard
 * from FreeDataStatusManager) is active; otherwise requests go out as they are. (FreeDataConfig's
 * enabled flag is the free-data logger's switch, which the start turns off.)
 */
public final class FreeDataNetInterceptor implements Interceptor, FreeDataStatusManager.StatusListener {
    private static final FreeDataNetInterceptor INSTANCE = new FreeDataNetInterceptor();
    private volatile boolean active;

    public static FreeDataNetInterceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public void onStatusChanged(boolean active) {
        this.active = active;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (active) {
            FreeDataResult result = FreeDataManager.getInstance().transformUrl(AppHolder.getApplication(), request.url().toString());
            if (result.isSuccess() && result.transUrl != null) {
                request = request.newBuilder().url(result.transUrl).build();
            }
        }
        return chain.proceed(request);
    }
}
