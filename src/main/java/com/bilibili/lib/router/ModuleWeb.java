/*
 * Supplies the web module's tables: four web activities and one bridge action. It is registered
 * under DEFAULT_VERSION with no handler.
 */
package com.bilibili.lib.router;

/**
 * Route table of the web module: the web pages (activity://bbq/web/..., activity://bbq/captchaWeb) and the
 * pages' bridge actions (action://showAnimation/collectFragments/).
 */
public class ModuleWeb extends Module {
    public ModuleWeb() {
        super("web", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme,
                        "activity://bbq/web/", com.bilibili.bbq.web.BBQWebActivity.class,
                        "activity://bbq/web/bbqweb", com.bilibili.bbq.web.BBQWebActivity.class,
                        "activity://bbq/captchaWeb", com.bilibili.bbq.web.secure.BBQSecureWebActivity.class,
                        "activity://bbq/parental", com.bilibili.bbq.web.ParentalWebActivity.class);
            case "action":
                // The key ends in a slash, and the target is an action class nested in
                // CollectFragmentsRuleResolver.
                return new RouteTable(scheme,
                        "action://showAnimation/collectFragments/", app.common.CollectFragmentsRuleResolver.ShowCollectAnimationAction.class);
            default:
                return null;
        }
    }
}
