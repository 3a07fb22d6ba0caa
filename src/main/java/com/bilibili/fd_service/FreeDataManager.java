/*
 * Singleton that decides which free-data service applies and transforms request URLs through it.
 * init installs the Config, registers the unicom observer and makes FreeDataStatusManager a
 * NetworkMonitor listener. transformUrl detects the service type lazily and caches it in
 * serviceType; getLegacyCondition can overwrite that cache. Two locks split the work:
 * conditionLock for condition queries and resultLock for URL transforms. setServiceState takes
 * resultLock while conditionLock is held, so its writes are ordered with transformUrl's reads.
 */
package com.bilibili.fd_service;

import android.content.Context;

import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.storage.UnicomInfoObserver;
import com.bilibili.fd_service.unicom.UnicomFreeDataUtils;

import app.common.FreeDataSwitch;
import app.common.NetworkMonitor;

/**
 * Detects the free data service and transforms URLs through it.
 */
public class FreeDataManager {
    private static FreeDataManager instance;
    private final Object conditionLock = new Object();
    private final Object resultLock = new Object();

    private FreeDataManager() {
    }

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized FreeDataManager getInstance() {
        if (instance == null) {
            instance = new FreeDataManager();
        }
        return instance;
    }

    public void init(FreeDataConfig.Config config) {
        FreeDataConfig.setConfig(config);

        // initialize unicom observer
        UnicomInfoObserver.registerObserver(AppHolder.getApplication());
        // initialize network monitor work
        NetworkMonitor.getInstance().removeListener(FreeDataStatusManager.getInstance());
        NetworkMonitor.getInstance().addListener(FreeDataStatusManager.getInstance());
    }

    private ServiceType serviceType;


    /**
     * Unicom is checked first; CMOBILE is chosen only when unicom is unavailable and the proxy
     * switch is on. If neither holds, serviceType stays null and the next call detects again. Once
     * set, it is returned without re-checking. It takes no lock itself; transformUrl calls it
     * while holding resultLock.
     */
    private ServiceType detectServiceType(Context context) {
        context = FreeDataUtils.getAppContext(context);
        if (serviceType == null) {
            if (UnicomFreeDataUtils.isUnicomAvailable(context)) {
                serviceType = ServiceType.UNICOM;
            } else if (FreeDataSwitch.isProxyEnabled(context)) {
                serviceType = ServiceType.CMOBILE;
            }
        }
        return serviceType;
    }


    /**
     * Only orderType is filled; available and serviceType keep their defaults false and null.
     */
    public FreeDataCondition getCondition(Context context) {
        FreeDataCondition condition = new FreeDataCondition();
        synchronized (conditionLock) {
            context = FreeDataUtils.getAppContext(context);
            condition.orderType = FreeDataUtils.getOrderType(context);
            return condition;
        }
    }

    @Deprecated
    public FreeDataCondition getLegacyCondition(Context context) {
        FreeDataCondition condition = new FreeDataCondition();
        synchronized (conditionLock) {
            context = FreeDataUtils.getAppContext(context);
            if (UnicomFreeDataUtils.isUnicomAvailable(context)) {
                setServiceState(condition, true, FreeDataManager.ServiceType.UNICOM);//设置状态
            } else if (FreeDataSwitch.isProxyEnabled(context)) {
                setServiceState(condition, true, FreeDataManager.ServiceType.CMOBILE);
            } else {
                setServiceState(condition, false, null);
            }
            return condition;
        }
    }

    /**
     * With UNICOM the unicom helper builds the result. With CMOBILE the url comes back unchanged
     * with type FAILED, so isSuccess is false. With no service the fresh result is returned with
     * null URLs and null resultType.
     */
    public FreeDataResult transformUrl(Context context, String url) {
        FreeDataResult result = new FreeDataResult();
        synchronized (resultLock) {
            context = FreeDataUtils.getAppContext(context);
            // try to detect service type if it is still null.
            if (serviceType == null) {
                // The return value is not needed; detectServiceType stores its answer in
                // serviceType.
                detectServiceType(context);
            }
            if (serviceType == ServiceType.UNICOM) {
                result = UnicomFreeDataUtils.getFreeDataResult(context, url);
            } else if (serviceType == ServiceType.CMOBILE) {
                fillResult(result, url, url, false);
            }
        }
        return result;
    }

    /**
     * Writes the shared field under resultLock. condition needs no lock because each caller
     * creates its own.
     */
    private void setServiceState(FreeDataCondition condition, boolean available, FreeDataManager.ServiceType serviceType) {
        synchronized (resultLock) {
            this.serviceType = serviceType;
        }
        condition.available = available;
        condition.serviceType = serviceType;
    }

    private void fillResult(FreeDataResult result, String originUrl, String transUrl, boolean isSuccess) {
        result.originUrl = originUrl;
        result.transUrl = transUrl;
        result.resultType = isSuccess ? FreeDataResult.ResultType.SUCCESS : FreeDataResult.ResultType.FAILED;
    }

    public enum ServiceType {
        UNICOM,
        CMOBILE
    }
}
