/*
 * Watches the unicominfo table URI. On each change notification, it recomputes whether unicom free
 * data is ordered and passes the result to the configured unicom callback. Notifications come from
 * the notifyChange calls that UnicomStorageHelper makes after its writes. Passing false for
 * notifyForDescendants means only the exact table URI is observed.
 */
package com.bilibili.fd_service.storage;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import app.common.BackgroundExecutor;
import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.unicom.UnicomFreeDataUtils;

public class UnicomInfoObserver extends ContentObserver {

    public static void registerObserver(Context context){
        context.getContentResolver().registerContentObserver(
                FreeDataInfoProvider.getTableUri(context,32), false, newInstance());
    }

    private static UnicomInfoObserver newInstance(){
        return new UnicomInfoObserver(BackgroundExecutor.getHandler(2));
    }

    private UnicomInfoObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        FreeDataConfig.getUnicomCallback().onStatusChanged(UnicomFreeDataUtils.isFreeDataOrder(AppHolder.getApplication()));
    }
}
