/*
 * Chooses the push service to run and switches vendor components off. selectService starts from
 * the given service or the provider's default, runs the vendor config init matching its type, and
 * returns it, else falls back to the default or a NoOpPushService. disableOtherServices disables
 * the required components of the vendors the app is not using. The provider is built lazily once,
 * from the config or from a built-in one backed by PushServiceFactory.
 */
package app.common;

import android.content.Context;

/** 推送服务选择 */
class ServiceSelector {
    /**
     * Volatile so the double-checked locking in getProvider publishes a fully set provider to
     * other threads.
     */
    private static volatile PushServiceProvider provider;

    static PushService selectService(PushCore core, PushService service) {
        PushConfig config = PushFacade.getConfig();
        Context ctx = core.getContext();
        // A null service means use the provider's default; if that is null too, the no-op service
        // is returned.
        if (service == null) {
            // 未指定时取默认服务
            service = getProvider().getDefaultService();
            if (service == null) {
                return new NoOpPushService();
            }
        }

        // Types 2 and 5 are kept only when their config init returns true; types 3, 6 and 8 are
        // kept after init whatever the result.
        if (service.getServiceType() == 2 && config.getChannelConfig().init(ctx)) {
            return service;
        }
        if (service.getServiceType() == 3) {
            config.getNotifyConfig().init(ctx);
            return service;
        }

        if (service.getServiceType() == 6) {
            config.getSoundConfig().init(ctx);
            return service;
        }
        if (service.getServiceType() == 5 && config.getLedConfig().init(ctx)) {
            return service;
        }
        if (service.getServiceType() == 8) {
            config.getExtraConfig().init(ctx);
            return service;
        }
        // Any other type, or a failed init for 2 or 5, falls back to the default; it recurses only
        // when the default's type differs, so a failing type-2 service with a type-2 default
        // yields a NoOpPushService instead of looping.
        PushService oldService = getProvider().getDefaultService();
        return (oldService != null && oldService.getServiceType() != service.getServiceType()) ? selectService(core, oldService) : new NoOpPushService();
    }

    /**
     * Example: target type 3, old type 2, sameAccount false leaves vendor 2 and target 3 enabled
     * and disables 6, 5 and 8.
     */
    static void disableOtherServices(Context ctx, PushService targetService, PushService oldService, boolean sameAccount) {
        // With no target nothing is disabled.
        if (targetService == null) {
            return;
        }
        // 目标服务不是小米，且旧服务不是小米或 sameAccount 为 true 时，禁用小米服务组件；其余厂商同理
        boolean shouldDisableXm = targetService.getServiceType() != 2 && (oldService == null || oldService.getServiceType() != 2 || sameAccount);
        if (shouldDisableXm) {
            // The factory may return null, for example when a vendor is not available, so each
            // result is null-checked.
            PushService xm = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_XIAOMI");
            if (xm != null) CommonUtils2.setComponentsEnabled(ctx, false, xm.getRequiredComponents());
        }
        boolean shouldDisableHw = targetService.getServiceType() != 3 && (oldService == null || oldService.getServiceType() != 3 || sameAccount);
        if (shouldDisableHw) {
            PushService hw = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_HUAWEI");
            if (hw != null) CommonUtils2.setComponentsEnabled(ctx, false, hw.getRequiredComponents());
        }
        boolean shouldDisableJG = targetService.getServiceType() != 6 && (oldService == null || oldService.getServiceType() != 6 || sameAccount);
        if (shouldDisableJG) {
            PushService jg = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_JIGUANG");
            if (jg != null) CommonUtils2.setComponentsEnabled(ctx, false, jg.getRequiredComponents());
        }
        boolean shouldDisableOPPO = targetService.getServiceType() != 5 && (oldService == null || oldService.getServiceType() != 5 || sameAccount);
        if (shouldDisableOPPO) {
            PushService oppo = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_OPPO");
            if (oppo != null) CommonUtils2.setComponentsEnabled(ctx, false, oppo.getRequiredComponents());
        }
        boolean shouldDisableViVo = targetService.getServiceType() != 8 && (oldService == null || oldService.getServiceType() != 8 || sameAccount);
        if (shouldDisableViVo) {
            PushService vivo = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_VIVO");
            if (vivo != null) CommonUtils2.setComponentsEnabled(ctx, false, vivo.getRequiredComponents());
        }

    }



    /**
     * Double-checked locking: the provider is resolved once per process and never replaced
     * afterwards.
     */
    static PushServiceProvider getProvider() {
        if (provider == null) {
            synchronized (ServiceSelector.class) {
                if (provider == null) {
                    // The config's service provider is read only on this first call, so later
                    // config changes do not affect selection.
                    PushServiceProvider configProvider = PushFacade.getConfig().getServiceConfig();
                    provider = configProvider != null ? configProvider : createDefaultProvider();
                }
            }
        }
        return provider;
    }

    private static PushServiceProvider createDefaultProvider() {
        return new PushServiceProvider() {
            @Override
            public PushService getAvailableService(Context context) {
                // All five services are created before any is checked; preference is huawei,
                // xiaomi, PUSH_SERVICE_JMEIZU, oppo, vivo, and null is returned when none is
                // available.
                PushService huaweiService = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_HUAWEI");
                PushService xiaomiService = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_XIAOMI");
                PushService oppoService = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_OPPO");
                PushService vivoService = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_VIVO");
                PushService jmeizuService = PushServiceFactory.getInstance().createPushService("PUSH_SERVICE_JMEIZU");
                if (huaweiService != null && huaweiService.isAvailable()) {
                    return huaweiService;
                } else if (xiaomiService != null && xiaomiService.isAvailable()) {
                    return xiaomiService;
                } else if (jmeizuService != null && jmeizuService.isAvailable()) {
                    return jmeizuService;
                } else if (oppoService != null && oppoService.isAvailable()) {
                    return oppoService;
                } else if (vivoService != null && vivoService.isAvailable()) {
                    return vivoService;
                }

                return null;
            }

            @Override
            public PushService getDefaultService() {
                return PushServiceFactory.getInstance().getPushService();
            }
        };
    }

    /**
     * Maps the type codes used above to names; -1 and any unknown type give "empty".
     */
    static String getServiceName(int type) {
        switch (type) {
            case 6:
                return "jiguang";
            case 3:
                return "huawei";
            case 2:
                return "xiaomi";
            case 5:
                return "oppo";
            case 8:
                return "vivo";
            default:
                return "empty";
        }
    }
}
