/*
 * Routes media and file URLs through a free-data path when the device's order type is one of three
 * card types, and otherwise falls back to the facade or to a failed result. Each resolving method
 * first asks isFreeDataOrder, and then the Unicom config check chooses between proxy rewriting and
 * the facade's transformation. The remaining methods forward status, card type, user id and enable
 * state to the facade and storage layers.
 */
package com.bilibili.fd_service.unicom;

import android.content.Context;
import android.text.TextUtils;

import app.common.BiliProxyManager;
import app.common.FreeDataFacade;
import app.common.FreeDataStorage;

import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.FreeDataUtils;

public class UnicomFreeDataUtils {
    /**
     * The URL is proxied only with a qualifying order and a passing config check; every other case
     * goes to the facade's play-URL transform.
     */
    public static FreeDataResult getFreeDataResult(Context context, String url) {
        if (isFreeDataOrder(context)) {
            if (FreeDataConfig.getUnicomConfig().check()) {
                return BiliProxyManager.proxyVideoUrl(context, url);
            } else {
                return FreeDataFacade.transformPlayUrl(context, url);
            }
        } else {
            return FreeDataFacade.transformPlayUrl(context, url);
        }
    }

    /**
     * isStatic selects file-style handling; when the order does not qualify, neither the proxy nor
     * the facade is called.
     */
    public static FreeDataResult resolveFreeDataResult(Context context, String url, boolean isStatic) {
        if (isFreeDataOrder(context)) {
            if (isStatic) {
                if (FreeDataConfig.getUnicomConfig().check()) {
                    return BiliProxyManager.proxyStaticUrl(context, url);
                } else {
                    return FreeDataFacade.transformFileUrl(context, url);
                }
            } else {
                // The URL is rewritten locally; an unchanged URL counts as a failure.
                FreeDataResult result = new FreeDataResult();
                result.originUrl = url;
                result.transUrl = BiliProxyManager.processFileUrl(url);

                // TextUtils.equals treats two nulls as equal, so a null URL that comes back null
                // is marked FAILED.
                if (TextUtils.equals(result.originUrl, result.transUrl)) {
                    result.resultType = FreeDataResult.ResultType.FAILED;
                } else {
                    result.resultType = FreeDataResult.ResultType.SUCCESS;
                }

                return result;
            }
        } else {
            // transUrl is left unset here, so callers should check resultType before reading it.
            FreeDataResult result = new FreeDataResult();
            result.originUrl = url;
            result.resultType = FreeDataResult.ResultType.FAILED;
            return result;
        }
    }

    public static boolean isUnicomAvailable(Context context) {
        return FreeDataStorage.isFreeDataActive(context);
    }

    /**
     * @see FreeDataFacade#getCardType(Context)
     */
    public static String getOperatorInfo(Context context) {
        return FreeDataFacade.getCardType(context);
    }

    /**
     * @see FreeDataFacade#setServiceStatus(Context, boolean)
     */
    public static boolean setUnicomEnabled(Context context, boolean enable) {
        return FreeDataFacade.setServiceStatus(context, enable);
    }

    public static String getOrderInfo(Context context) {
        return FreeDataFacade.getUserId(context);
    }

    /**
     * Synchronized on the class, so concurrent calls read the order type one at a time; any other
     * order type, including null, returns false.
     */
    public static synchronized boolean isFreeDataOrder(Context context) {
        FreeDataCondition.OrderType orderType = FreeDataUtils.getOrderType(context);
        return (orderType == FreeDataCondition.OrderType.U_CARD_22
                || orderType == FreeDataCondition.OrderType.U_CARD_33
                || orderType == FreeDataCondition.OrderType.U_CARD_66);
    }
}
