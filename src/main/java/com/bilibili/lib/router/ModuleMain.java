package com.bilibili.lib.router;

/**
 * Route table of the main module: the home screen, sign-in, settings, reports, the parental mode and the app-wide actions (activity://bbq/..., activity://main/..., action://bbq/login/..., action://main/..., action://openPage/...).
 */
public class ModuleMain extends Module {
    public ModuleMain() {
        super("main", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme);
            case "action":
                return new RouteTable(scheme);
            default:
                return null;
        }
    }
}
