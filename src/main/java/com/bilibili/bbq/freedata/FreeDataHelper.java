/*
 * Static wrappers around FreeDataManager that check whether the current order is one of the Unicom
 * card types, read the legacy free-data availability, convert a URL to its free-data form and
 * launch FreeDataEntranceActivity. Every method treats a null context as no free data, returning
 * false or "" or doing nothing.
 */
package com.bilibili.bbq.freedata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;

public class FreeDataHelper {
    /**
     * Holds the result of the most recent fetchFreeDataUrl call, whether it succeeded or not.
     */
    private static FreeDataResult lastResult;
    private static boolean available;


    /**
     * 是否是联通在线包月
     * @return 是否是联通在线包月
     */
    public static boolean isUnicomCardOrder(Context context) {
        if (context == null) {
            return false;
        }

        FreeDataCondition.OrderType orderType = FreeDataManager.getInstance().getCondition(context).orderType;
        // Only the three U_CARD order types count; any other order type, including null, gives
        // false.
        return orderType == FreeDataCondition.OrderType.U_CARD_22 || orderType == FreeDataCondition.OrderType.U_CARD_33
                || orderType == FreeDataCondition.OrderType.U_CARD_66;
    }


    public static boolean isFreeDataActive(Context context) {
        if (context == null) {
            return false;
        }

        return FreeDataManager.getInstance().getLegacyCondition(context).available;
    }

    /**
     * 如果免流量条件满足，则获取对应的url
     * @param url 待转换的原始链接
     * @return 免流量链接
     */
    public static String fetchFreeDataUrl(Context context, String url) {
        if (context == null) {
            return "";
        }

        FreeDataResult result = FreeDataManager.getInstance().transformUrl(context, url);
        lastResult = result;

        // A failed transform yields "", not the original url, so callers must fall back to the
        // original themselves.
        return result.isSuccess() ? result.transUrl : "";
    }

    /**
     * 打开针对联通免流量配置的入口页面
     * @param context 上下文
     */
    public static void openFreeDataEntrance(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = FreeDataEntranceActivity.createIntent(context);
        // Starting an activity from a non-Activity context such as an Application requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
