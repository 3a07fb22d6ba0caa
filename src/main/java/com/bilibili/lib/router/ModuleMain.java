/*
 * Supplies the main module's tables. Unlike every other module here, it is registered with a
 * non-null handler, an AppInitRouteHandler instance, passed as the third argument to Module.
 */
package com.bilibili.lib.router;

/**
 * Route table of the main module: the home screen, sign-in, settings, reports, the parental mode and the app-wide actions (activity://bbq/..., activity://main/..., action://bbq/login/..., action://main/..., action://openPage/...).
 */
public class ModuleMain extends Module {
    public ModuleMain() {
        super("main", DEFAULT_VERSION, new app.common.AppInitRouteHandler());
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme,
                        "activity://bbq/login", com.bilibili.bbq.login.LoginActivity.class,
                        "activity://bbq/main", com.bilibili.bbq.main.home.HomeActivity.class,
                        "activity://bbq/notification", com.bilibili.bbq.main.home.HomeActivity.class,
                        "activity://bbq/common", com.bilibili.bbq.commonvideo.CommonVideoActivity.class,
                        "activity://openPage/report", com.bilibili.bbq.report.ReportActivity.class);
            case "action":
                // Five actions across different hosts: login check and guide, the parental-control
                // switch, and two openPage routes that point at routes nested in
                // CommonVideoRouter.
                return new RouteTable(scheme,
                        "action://bbq/login/check", com.bilibili.bbq.login.LoginRoutes.QuickLoginRoute.class,
                        "action://bbq/login/guide", com.bilibili.bbq.login.LoginRoutes.LoginEventRoute.class,
                        "action://enableParentalControl", com.bilibili.bbq.parental.YouthModeLauncher.EnableParentalControlAction.class,
                        "action://openPage/home", com.bilibili.bbq.commonvideo.CommonVideoRouter.HomeRoute.class,
                        "action://openPage/commonVideo", com.bilibili.bbq.commonvideo.CommonVideoRouter.CommonVideoRoute.class);
            default:
                return null;
        }
    }
}
