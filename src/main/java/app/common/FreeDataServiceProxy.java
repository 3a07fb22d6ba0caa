/*
 * Forwards URL transforms to the FreeDataManager singleton; target is accepted but not used, so
 * the result depends only on context and URL.
 */
package app.common;

import android.content.Context;

import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;

/**
 * 操作代理，作为具体的实现操作 façade
 */
final class FreeDataServiceProxy {

    static FreeDataResult transformUrl(Context ctx, String target, String url) {
        return FreeDataManager.getInstance().transformUrl(ctx, url);
    }
}
