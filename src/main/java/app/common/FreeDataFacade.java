/*
 * Static entry points for free-data work: URL transforms go to UnicomTransformManager and card,
 * status and service-info calls go to FreeDataStorage, each forwarded with no extra logic.
 */
package app.common;

import android.content.Context;

import com.bilibili.fd_service.FreeDataResult;

/**
 * 免流业务外观层 Facade
 */
public class FreeDataFacade {

    // 转化视频播放地址
    public static FreeDataResult transformPlayUrl(Context ctx, String origin) {
        return UnicomTransformManager.transformPlayUrl(ctx, origin);
    }

    // 转化文件地址
    public static FreeDataResult transformFileUrl(Context ctx, String origin) {
        return UnicomTransformManager.transformFileUrl(ctx, origin);
    }

    // 获取卡类型
    public static String getCardType(Context ctx) {
        return FreeDataStorage.getCardType(ctx);
    }

    // 设置免流服务状态
    public static boolean setServiceStatus(Context ctx, boolean status) {
        return FreeDataStorage.setServiceStatus(ctx, status);
    }

    // 获取联通免流业务信息
    public static String getUserId(Context ctx) {
        // Despite its name this returns the whole stored service-info JSON from getServiceInfo,
        // not only the user id.
        return FreeDataStorage.getServiceInfo(ctx);
    }
}
