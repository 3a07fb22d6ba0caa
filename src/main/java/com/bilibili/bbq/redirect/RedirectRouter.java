/*
 * Maps a lowercased deep-link host to a Route holding a router URL and a ParamsProvider class, and
 * builds the launch Intent from it. createIntent creates a fresh provider per call and takes the
 * target class either from the provider, when it also implements ClassResolver, or from the global
 * Router's target for the route URL. It then attaches the provider's Bundle as extras. Any failure
 * along the way, including a provider throwing on a non-numeric id, yields null instead of an
 * intent.
 */
package com.bilibili.bbq.redirect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;
import com.bilibili.lib.router.Router;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class RedirectRouter {
    /**
     * Keys are lowercase to match the lowercasing in createIntent; filled once in the static block
     * and only read afterwards.
     */
    private static final Map<String, Route> routes = new HashMap<>();

    static {
        // commentdetail and videoplayer share one route URL but differ in how they build extras
        // and resolve the class.
        routes.put("commentdetail", new Route("activity://bbq/JVideo", CommentParams.class));
        routes.put("profile", new Route("activity://bbq/space", ProfileParams.class));
        routes.put("notification", new Route("activity://bbq/notification", NotificationParams.class));
        routes.put("web", new Route("activity://bbq/web/", WebParams.class));
        routes.put("captcha", new Route("activity://bbq/captchaWeb", CaptchaParams.class));
        routes.put("videoplayer", new Route("activity://bbq/JVideo", VideoPlayerParams.class));
        routes.put("topic", new Route("activity://bbq/topic_detail", TopicParams.class));
        routes.put("music", new Route("activity://bbq/music_list", MusicParams.class));
        routes.put("prop", new Route("activity://bbq/effect_list", PropParams.class));
        routes.put("profileedit", new Route("activity://bbq/profileEdit", EmptyParams.class));
    }

    /**
     * Pairs the router URL with a provider class that needs a public no-argument constructor,
     * since createIntent creates it through newInstance.
     */
    private static class Route {
        String url;
        Class<? extends ParamsProvider> paramsClass;

        public Route(String url, Class<? extends ParamsProvider> paramsClass) {
            this.url = url;
            this.paramsClass = paramsClass;
        }
    }

    /**
     * A host such as "Profile" is lowercased to "profile" before lookup. Returns null for an
     * unknown host or when instantiation, class lookup or toBundle throws; a null host fails
     * before the try, so that exception reaches the caller.
     */
    public static Intent createIntent(Context context, String host, Map<String, String> query) {
        String lowerHost = host.toLowerCase();
        if (routes.containsKey(lowerHost)) {
            Intent intent = null;
            try {
                Route route = routes.get(lowerHost);
                if (route == null) {
                    return null;
                }
                ParamsProvider provider = route.paramsClass.newInstance();

                Class clz;
                // A resolver receives the lowercased host, which VideoPlayerParams uses to look up
                // its own route.
                if (provider instanceof ClassResolver) {
                    clz = ((ClassResolver) provider).resolveClass(lowerHost, query);
                } else {
                    clz = (Class) Router.getGlobal().createRoute(route.url).getTarget();
                }
                intent = new Intent(context, clz);
                intent.putExtras(provider.toBundle(query));
            } catch (Exception e) {
                return null;
            }

            return intent;
        }
        return null;
    }

    /**
     * Shared by createMainIntent and VideoPlayerParams, so both resolve the same main activity.
     */
    public static Class getMainActivityClass() {
        return (Class) Router.getGlobal().createRoute("activity://bbq/main").getTarget();
    }

    public static Intent createMainIntent(Context context) {
        return new Intent(context, getMainActivityClass());
    }

    public static class ProfileParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            if (query.containsKey("mid")) {
                String mid = query.get("mid");
                // A mid that is not a valid long throws NumberFormatException, which makes
                // createIntent return null for the whole route.
                params.putLong("mid", Long.valueOf(mid));
            }
            return params;
        }
    }

    public static class WebParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            if (query.containsKey("url")) {
                String url = query.get("url");
                //encode 大于1时需要解码
                if (query.containsKey("encode")) {
                    try {
                        String encode = query.get("encode");
                        int encodei = Integer.parseInt(encode);
                        // The value was already decoded once by parseQuery; with encode=2,
                        // "a%2520b" arrives as "a%20b" and is decoded again to "a b".
                        if (encodei > 1) {
                            url = URLDecoder.decode(url, "UTF-8");
                        }
                    } catch (Exception e) {
                        // A non-numeric encode is logged and the url is kept as parsed.
                        e.printStackTrace();
                    }
                }
                params.putString("url", url);
            }
            if (query.containsKey("title")) {
                params.putString("title", query.get("title"));
            }
            if (query.containsKey("from")) {
                params.putString("from", query.get("from"));
            }
            return params;
        }
    }

    public static class CaptchaParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            if (query.containsKey("url")) {
                String url = query.get("url");
                if (!TextUtils.isEmpty(url)) {
                    for (String key : query.keySet()) {
                        if ("url".equals(key) || "app_is_died".equals(key)) {
                            continue;
                        }
                        String value = query.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            if (url.contains("?")) {
                                url = url + String.format("&%s=%s", key, Uri.encode(value));
                            } else {
                                url = url + String.format("?%s=%s", key, Uri.encode(value));
                            }
                        }
                    }
                }
                params.putString("url", url);
            }
            return params;
        }
    }

    public static class NotificationParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            if (query.containsKey("type")) {
                String type = query.get("type");
                // A non-integer type throws out to createIntent, which then returns null.
                params.putInt("type", Integer.valueOf(type));
            }
            return params;
        }
    }

    public static class TopicParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            if (query.containsKey("topic_id")) {
                String topicId = query.get("topic_id");
                // As in ProfileParams, an invalid topic_id makes the whole route fail.
                params.putLong("topic_id", Long.valueOf(topicId));
            }
            if (query.containsKey("from")) {
                String from = query.get("from");
                params.putString("from", from);
            }
            return params;
        }
    }

    public static class MusicParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            // One try covers both entries, so an invalid music_id also skips the from extra while
            // the route still opens.
            try {
                if (query.containsKey("music_id")) {
                    String topicId = query.get("music_id");
                    params.putLong("music_id", Long.valueOf(topicId));
                }
                if (query.containsKey("from")) {
                    String from = query.get("from");
                    params.putString("from", from);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return params;
        }
    }

    public static class PropParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            Bundle params = new Bundle();
            try {
                if (query.containsKey("prop_id")) {
                    // The id is passed on under the extra name effectID; an invalid value skips
                    // from as well.
                    params.putLong("effectID", Long.valueOf(query.get("prop_id")));
                }
                if (query.containsKey("from")) {
                    String from = query.get("from");
                    params.putString("from", from);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return params;
        }
    }

    public static class CommentParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            long svid = 0;
            long rootId = 0;
            long rpid = 0;
            // Unset or failed ids stay 0, and the shared try stops at the first failure:
            // svid=5&rootid=x&rpid=7 gives svid 5, rootId 0, rpid 0.
            try {
                if (query.containsKey("svid")) {
                    String toSvid = query.get("svid");
                    svid = Long.valueOf(toSvid);
                }

                if (query.containsKey("rootid")) {
                    String toMid = query.get("rootid");
                    rootId = Long.valueOf(toMid);
                }

                if (query.containsKey("rpid")) {
                    String toMid = query.get("rpid");
                    rpid = Long.valueOf(toMid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return CommonVideoActivity.BundleBuilder.createArgs(new InvokerRouterParam(svid, new InvokerRouterParam.RouterComment(rootId, rpid)));
        }
    }

    /**
     * Used by profileedit, which takes no extras.
     */
    public static class EmptyParams implements ParamsProvider {
        @Override
        public Bundle toBundle(Map<String, String> query) {
            return new Bundle();
        }
    }

    public static class VideoPlayerParams implements ClassResolver, ParamsProvider {
        @Override
        public Class resolveClass(String host, Map<String, String> query) {
            try {
                // parseBoolean treats null as false and accepts "true" in any case, so the target
                // becomes the main activity only when app_is_died is true, as RedirectActivity
                // sets when the app was not running.
                String appIsDied = query.get("app_is_died");
                boolean isDied = false;
                try {
                    isDied = Boolean.parseBoolean(appIsDied);
                } catch (Exception e) {

                }
                if (isDied) {
                    return getMainActivityClass();
                }

                // host is the lowercased key passed by createIntent, so this finds the videoplayer
                // route.
                Route route = routes.get(host);
                return (Class) Router.getGlobal().createRoute(route.url).getTarget();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Bundle toBundle(Map<String, String> query) {
            // A missing or non-numeric svid falls back to 0; query_id, from and channel may be
            // null and are passed on as they are.
            String toSvid = query.get("svid");
            long svid;
            try {
                svid = Long.valueOf(toSvid);
            } catch (Exception e) {
                e.printStackTrace();
                svid = 0;
            }
            String queryId = query.get("query_id");
            String from = query.get("from");
            String channel = query.get("channel");


            return CommonVideoActivity.BundleBuilder.createArgs(new InvokerRouterParam(svid,new InvokerRouterParam.Router(from,channel, queryId)));
             }
    }

}
