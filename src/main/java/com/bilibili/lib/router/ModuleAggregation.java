/*
 * Maps the aggregation module's activity URIs to their classes for each scheme the router asks
 * about. It is registered under DEFAULT_VERSION with null where ModuleMain passes a route handler.
 */
package com.bilibili.lib.router;

/**
 * Route table of the aggregation module: the topic, music and effect pages (activity://bbq/topic_detail, activity://bbq/music_list, activity://bbq/effect_list).
 */
public class ModuleAggregation extends Module {
    public ModuleAggregation() {
        super("aggregation", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                // After the scheme, the arguments alternate a uri string and its target class, so
                // they must stay in pairs.
                return new RouteTable(scheme,
                        "activity://bbq/topic_detail", com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity.class,
                        "activity://bbq/music_list", com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity.class,
                        "activity://bbq/effect_list", com.bilibili.bbq.bbq_biz_aggregation.effect.EffectVideoListActivity.class);
            case "action":
                // The action table is built with no entries, and schemes other than these two get
                // null.
                return new RouteTable(scheme);
            default:
                return null;
        }
    }
}
