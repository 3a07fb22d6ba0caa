/*
 * Supplies the shareWrapper module's tables, with no activity routes and a single share action.
 */
package com.bilibili.lib.router;

/**
 * Route table of the shareWrapper module: the share panel's actions (action://share/...).
 */
public class ModuleShareWrapper extends Module {
    public ModuleShareWrapper() {
        super("shareWrapper", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme);
            case "action":
                return new RouteTable(scheme,
                        "action://share/shareto", app.common.ShareRouterAction.class);
            default:
                return null;
        }
    }
}
