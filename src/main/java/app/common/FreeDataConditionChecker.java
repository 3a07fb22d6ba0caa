/*
 * Decides, from a FreeDataCondition already built by the caller, whether a target qualifies. Play
 * targets need the UNICOM service type, except "bili-music", which needs one of three order types;
 * order checks look only at the order type.
 */
package app.common;

import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;

/**
 * 免流条件检查器（根据 ServiceType 和 OrderType）
 */
final class FreeDataConditionChecker {

    /**
     * 播放类业务：运营商免流服务开启（联通卡）
     */
    static boolean isConditionMet(String target, FreeDataCondition condition) {
        // Any target not listed, including null, returns false; matching ignores case.
        if ("bangumi-player".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        } else if ("bili-player".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        } else if ("video-download".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        } else if ("live-clipvideo".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        } else if ("live-round".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        } else if ("live-watch".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        } else if ("bili-music".equalsIgnoreCase(target)) {
            // 音频根据套餐类型判断
            return isOrderTypeSupported(condition.orderType);
        } else if ("following".equalsIgnoreCase(target)) {
            return isUnicomService(condition.serviceType);
        }
        return false;
    }

    /**
     * 使用条件只根据 OrderType
     */
    static boolean isOrderMet(String target, FreeDataCondition condition) {
        // target is not read, so every caller gets the same answer for the same condition; a null
        // orderType returns false.
        return isOrderTypeSupported(condition.orderType);
    }

    /**
     * A null type matches none of the three constants and gives false.
     */
    private static boolean isOrderTypeSupported(FreeDataCondition.OrderType type) {
        return type == FreeDataCondition.OrderType.U_CARD_22
                || type == FreeDataCondition.OrderType.U_CARD_33
                || type == FreeDataCondition.OrderType.U_CARD_66;
    }

    private static boolean isUnicomService(FreeDataManager.ServiceType type) {
        return type == FreeDataManager.ServiceType.UNICOM;
    }
}
