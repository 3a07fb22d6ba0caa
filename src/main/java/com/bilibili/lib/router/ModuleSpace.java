/*
 * Supplies the space module's tables: seven activity routes and no actions. It is registered under
 * DEFAULT_VERSION with no handler.
 */
package com.bilibili.lib.router;

/**
 * Route table of the space module: the user space and profile screens (activity://bbq/space, activity://bbq/user/..., activity://bbq/profileEdit).
 */
public class ModuleSpace extends Module {
    public ModuleSpace() {
        super("space", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme,
                        "activity://bbq/user/recommend", com.bilibili.bbq.login.RecommendFollowActivity.class,
                        "activity://bbq/user/profile", com.bilibili.bbq.login.CompleteProfileActivity.class,
                        "activity://bbq/system", com.bilibili.bbq.space.system.SystemActivity.class,
                        "activity://bbq/space", com.bilibili.bbq.space.SpaceActivity.class,
                        "activity://bbq/favor", com.bilibili.bbq.space.favor.FavorActivity.class,
                        "activity://bbq/profileEdit", com.bilibili.bbq.space.personinfo.PersonInfoActivity.class,
                        "activity://bbq/draft", com.bilibili.bbq.space.draft.DraftListActivity.class);
            case "action":
                // This module lists no action routes, and unknown schemes get null.
                return new RouteTable(scheme);
            default:
                return null;
        }
    }
}
