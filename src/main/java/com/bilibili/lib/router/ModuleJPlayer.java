/*
 * Supplies the jPlayer module's tables: two player activities and one action. It is registered
 * under DEFAULT_VERSION with no handler.
 */
package com.bilibili.lib.router;

/**
 * Route table of the jPlayer module: the video player screens and actions (activity://bbq/JVideo, activity://bbq/single_player, action://player/...).
 */
public class ModuleJPlayer extends Module {
    public ModuleJPlayer() {
        super("jPlayer", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme,
                        "activity://bbq/JVideo", com.bilibili.bbq.commonvideo.CommonVideoActivity.class,
                        "activity://bbq/single_player", com.bilibili.bbq.jplayer.interactive.activity.SinglePlayerActivity.class);
            case "action":
                // The pause action maps to a route class nested in CommonVideoRouter, not to a
                // player class.
                return new RouteTable(scheme,
                        "action://player/pause", com.bilibili.bbq.commonvideo.CommonVideoRouter.PostStickyEventRoute.class);
            default:
                return null;
        }
    }
}
