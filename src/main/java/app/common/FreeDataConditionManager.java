/*
 * Lazily created singleton that answers free-data checks and URL transforms. Each check builds a
 * fresh FreeDataCondition from the current carrier state and hands it to FreeDataConditionChecker;
 * condition checks share one lock and URL transforms another, so a slow transform does not block
 * checks.
 */
package app.common;

import android.content.Context;

import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.fd_service.FreeDataCondition;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.fd_service.unicom.UnicomFreeDataUtils;

/**
 * 免流提供的全局服务条件
 */
public final class FreeDataConditionManager {

    private static FreeDataConditionManager sInstance;
    private final Object mLock = new Object();
    /**
     * 用来保证条件的响应一次只能处理一个
     */
    private final Object mConditionLock = new Object();
    /**
     * 用来保证url转化一次只能处理一个
     */
    private final Object mResultLock = new Object();

    /**
     * Synchronized on the class so two threads racing on first use still get one instance.
     */
    public static synchronized FreeDataConditionManager getInstance() {
        if (sInstance == null) {
            sInstance = new FreeDataConditionManager();
        }
        return sInstance;
    }

    private FreeDataConditionManager() {
    }

    /**
     * 判断是否满足播放类的免流条件
     */
    public boolean isPlayEnabled(Context ctx, String target) {
        synchronized (mConditionLock) {
            FreeDataCondition condition = buildCondition(ctx);
            // available is tested first, so an unavailable condition, whose types are null, never
            // reaches the checker.
            return condition.available && FreeDataConditionChecker.isConditionMet(target, condition);
        }
    }

    /**
     * 判断是否满足套餐类型的免流条件
     */
    public boolean isOrderEnabled(Context ctx, String target) {
        synchronized (mConditionLock) {
            FreeDataCondition condition = buildCondition(ctx);
            return condition.available && FreeDataConditionChecker.isOrderMet(target, condition);
        }
    }

    /**
     * url转化
     */
    public FreeDataResult transformUrl(Context ctx, String target, String url) {
        synchronized (mResultLock) {
            // The target is passed on but FreeDataServiceProxy ignores it, so every target
            // transforms the same way.
            return FreeDataServiceProxy.transformUrl(ctx, target, url);
        }
    }

    private FreeDataCondition buildCondition(Context ctx) {
        FreeDataCondition condition = new FreeDataCondition();
        ctx = FreeDataUtils.getAppContext(ctx);
        // When available, the order type is copied from FreeDataManager's own condition; otherwise
        // both types are null, which the checker treats as not met.
        if (UnicomFreeDataUtils.isUnicomAvailable(ctx)) {
            // 可用
            condition.available = true;
            // 可用服务：联通
            condition.serviceType = FreeDataManager.ServiceType.UNICOM;
            // 卡类型
            condition.orderType = FreeDataManager.getInstance().getCondition(ctx).orderType;
        } else {
            // 不可用
            condition.available = false;
            // 可用服务：无
            condition.serviceType = null;
            // 卡类型：无
            condition.orderType = null;
        }
        return condition;
    }
}
