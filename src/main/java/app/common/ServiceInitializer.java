package app.common;

import android.app.Application;

import com.bilibili.fd_service.FreeDataStatusManager;

/**
 * The services started last by the main process: the push glue (AppInitializer) and the
 * free-data state watcher, which tells FreeDataNetInterceptor whether free data is active now.
 */
public final class ServiceInitializer {
    public static void init(Application application) {
        AppInitializer.init(application);
        FreeDataStatusManager.getInstance().isActive();
    }
}
