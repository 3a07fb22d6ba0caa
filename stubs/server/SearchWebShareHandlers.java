/*
 * Part of the backend stand-in (see BackendServer): the endpoints of search, discovery and the
 * share panel. Search filters the seeded videos, users and topics by keyword; collect, delete,
 * not-interested and the share callback change the in-memory store.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class SearchWebShareHandlers {
    private static final int PAGE = 10;

    private SearchWebShareHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        server.get("/bbq/app-bbq/search/sv", call -> {
            String keyword = call.param("keyword", "");
            List<JSONObject> hits = store.filter("videos", v -> contains(v.getString("title"), keyword)
                    || contains(v.getString("content"), keyword));
            JSONArray list = new JSONArray();
            int at = offset(call.param("cursor_next", ""));
            for (JSONObject v : page(hits, call.param("cursor_next", ""))) {
                JSONObject video = HttpHandlers.video(call, v);
                video.put("title_highlight", v.getString("title"));
                video.put("cursor_value", String.valueOf(++at));
                list.add(video);
            }
            return result(list, hits.size(), store.filter("users", u -> contains(u.getString("uname"), keyword)).size());
        });
        server.get("/bbq/app-bbq/search/user", call -> {
            String keyword = call.param("keyword", "");
            List<JSONObject> hits = store.filter("users", u -> contains(u.getString("uname"), keyword));
            JSONArray list = new JSONArray();
            long me = call.mid();
            int at = offset(call.param("cursor_next", ""));
            for (JSONObject u : page(hits, call.param("cursor_next", ""))) {
                JSONObject user = HttpHandlers.user(call, u);
                user.put("uname_highlight", u.getString("uname"));
                user.put("cursor_value", String.valueOf(++at));
                user.put("follow_state", me != 0 && store.has("follows", me, u.getLongValue("mid")) ? 1 : 0);
                list.add(user);
            }
            return result(list, store.filter("videos", v -> contains(v.getString("title"), keyword)).size(), hits.size());
        });
        server.get("/bbq/app-bbq/search/sug", call -> {
            String keyword = call.param("keyword", "");
            int size = call.intParam("pagesize", 7);
            JSONArray list = new JSONArray();
            for (JSONObject v : store.filter("videos", v -> contains(v.getString("title"), keyword))) {
                if (list.size() >= size) {
                    break;
                }
                JSONObject sug = new JSONObject(true);
                sug.put("name", v.getString("title"));
                sug.put("value", v.getString("title"));
                list.add(sug);
            }
            return list;
        });
        server.get("/bbq/app-bbq/page/discovery", call -> discovery(call, store, ""));
        server.get("/bbq/app-bbq/topic/hots", call -> discovery(call, store, call.param("cursor_next", "")));
        server.get("/bbq/app-bbq/search/metadata", call -> {
            JSONObject meta = new JSONObject(true);
            JSONArray words = new JSONArray();
            for (JSONObject t : store.list("topics")) {
                JSONObject word = new JSONObject(true);
                word.put("word", t.getString("name"));
                words.add(word);
            }
            meta.put("hot_words", words);
            return meta;
        });

        server.get("/qing/feed/explore/cards", call -> {
            String category = call.param("category", "");
            JSONArray list = new JSONArray();
            for (JSONObject v : store.filter("videos", v -> contains(v.getString("content"), category))) {
                list.add(HttpHandlers.video(call, v));
            }
            JSONObject cards = new JSONObject(true);
            cards.put("list", list);
            return cards;
        });
        server.post("/qing/user/favorite/add", call -> share(store, favorite(call, store, true)));
        server.post("/qing/user/favorite/cancel", call -> share(store, favorite(call, store, false)));
        server.post("/qing/video/info/collect", call -> {
            JSONObject video = store.require("videos", "svid", Long.parseLong(call.require("svid")));
            return share(store, video);
        });
        server.post("/bbq/app-bbq/sv/del", call -> {
            long mid = call.requireMid();
            long svid = Long.parseLong(call.require("svid"));
            JSONObject video = store.require("videos", "svid", svid);
            if (video.getLongValue("mid") != mid) {
                throw new BackendServer.ApiError(-403, "只能删除自己的视频");
            }
            store.remove("videos", "svid", svid);
            return share(store, video);
        });
        server.post("/bbq/app-bbq/user/unlike", call -> {
            long mid = call.requireMid();
            long svid = Long.parseLong(call.require("svid"));
            store.set("unlikes", mid, svid, true);
            return new JSONObject();
        });
        server.get("/bbq/app-bbq/share/callback", call -> {
            JSONObject video = store.require("videos", "svid", Long.parseLong(call.require("svid")));
            store.bump(video, "share", 1);
            return share(store, video);
        });
    }

    private static JSONObject favorite(Call call, Store store, boolean on) {
        JSONObject music = CreatorHandlers.favoriteMusic(call, store, on);
        if (music != null) {
            return music;
        }
        long mid = call.requireMid();
        String ids = call.param("obj_ids", call.param("obj_id", ""));
        JSONObject last = null;
        for (String id : ids.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            long svid = Long.parseLong(id.trim());
            last = store.require("videos", "svid", svid);
            store.set("favorites", mid, svid, on);
        }
        if (last == null) {
            throw new BackendServer.ApiError(-400, "obj_id 不能为空");
        }
        return last;
    }

    private static JSONObject share(Store store, JSONObject video) {
        JSONObject result = new JSONObject(true);
        result.put("share", video.getIntValue("share"));
        return result;
    }

    private static JSONObject discovery(Call call, Store store, String cursor) {
        List<JSONObject> topics = store.list("topics");
        List<JSONObject> slice = page(topics, cursor);
        JSONObject bean = new JSONObject(true);
        JSONArray topicList = new JSONArray();
        for (JSONObject t : slice) {
            JSONObject info = new JSONObject(true);
            info.put("topic_id", t.getLongValue("id"));
            info.put("name", t.getString("name"));
            info.put("desc", t.getString("description"));
            info.put("cover_url", call.absolute(t.getString("cover")));
            JSONObject topic = new JSONObject(true);
            topic.put("topic_info", info);
            JSONArray videos = new JSONArray();
            for (JSONObject v : store.filter("videos", v -> v.getLongValue("topic_id") == t.getLongValue("id"))) {
                videos.add(HttpHandlers.video(call, v));
            }
            topic.put("list", videos);
            topicList.add(topic);
        }
        bean.put("topic_list", topicList);
        int next = offset(cursor) + slice.size();
        bean.put("has_more", next < topics.size());
        bean.put("cursor_value", String.valueOf(next));
        if (cursor.isEmpty()) {
            JSONArray banners = new JSONArray();
            for (JSONObject t : Store.slice(topics, 0, 1)) {
                JSONObject banner = new JSONObject(true);
                banner.put("id", t.getLongValue("id"));
                banner.put("name", t.getString("name"));
                banner.put("scheme", "qing://topic/" + t.getLongValue("id"));
                banner.put("pic", call.absolute(t.getString("cover")));
                banners.add(banner);
            }
            bean.put("banner_list", banners);
        }
        return bean;
    }

    private static JSONObject result(JSONArray list, int videoNum, int userNum) {
        JSONObject bean = new JSONObject(true);
        bean.put("page", 1);
        bean.put("numPages", 1);
        bean.put("list", list);
        JSONObject match = new JSONObject(true);
        match.put("video_num", videoNum);
        match.put("user_num", userNum);
        bean.put("match_num", match);
        bean.put("need_rec", 0);
        return bean;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && !keyword.isEmpty() && text.toLowerCase().contains(keyword.toLowerCase());
    }

    private static int offset(String cursor) {
        try {
            return cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static <T> List<T> page(List<T> items, String cursor) {
        return new ArrayList<>(Store.slice(items, offset(cursor), PAGE));
    }
}
