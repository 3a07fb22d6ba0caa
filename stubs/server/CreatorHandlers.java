/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the creator (capture, editor,
 * music, publish, drafts): the upload check, the music library (categories, hot and per-category
 * lists, search with its hot words, music favourites), the topic search of the publish page and
 * its pre-upload (recorded in the store's "uploads").
 * Music, its categories and hot words come from the data's "music", "bgm_categories" and
 * "bgm_hot_words" lists. Music favourites are kept in the store's "bgm_favorites" relation.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CreatorHandlers {
    /** obj_type of music in the favourite endpoints. */
    static final int OBJ_TYPE_VIDEO = 1;
    static final int OBJ_TYPE_MUSIC = 3;
    private static final int TOPIC_PAGE = 20;

    private CreatorHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        server.get("/bbq/app-bbq/upload/sv/check", call -> {
            JSONObject user = store.require("users", "mid", call.requireMid());
            JSONObject check = new JSONObject(true);
            boolean banned = user.getBooleanValue("upload_banned");
            check.put("is_allow", !banned);
            check.put("msg", banned ? "你暂时无法投稿" : "");
            return check;
        });

        // ---- music ----
        server.get("/qing/creator/material/v1/bgm/category/list", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject c : store.list("bgm_categories")) {
                JSONObject item = new JSONObject(true);
                item.put("id", c.getLongValue("id"));
                item.put("name", c.getString("name"));
                item.put("icon", call.absolute(c.getString("icon")));
                item.put("rank", c.getIntValue("rank"));
                list.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("category", list);
            return data;
        });
        server.get("/qing/creator/material/v1/bgm/list/category", call -> {
            long cateId = Long.parseLong(call.require("cate_id"));
            return bgmPage(call, store, store.filter("music", m -> m.getLongValue("category") == cateId), "list");
        });
        server.get("/qing/creator/material/v1/bgm/list/hot", call ->
                bgmPage(call, store, store.filter("music", m -> m.getBooleanValue("hot")), "list"));
        server.get("/qing/user/favorite/list", call -> {
            long mid = call.requireMid();
            if (call.intParam("obj_type", 0) == OBJ_TYPE_VIDEO) {
                // The user's favourite videos, the newest favourite first.
                List<JSONObject> videos = new ArrayList<>();
                for (String svid : store.related("favorites", mid)) {
                    JSONObject video = store.find("videos", "svid", svid);
                    if (video != null) {
                        videos.add(0, video);
                    }
                }
                int offset = offset(call.param("cursor_next", ""));
                JSONArray list = new JSONArray();
                for (JSONObject v : Store.slice(videos, offset, call.intParam("ps", 20))) {
                    JSONObject video = HttpHandlers.video(call, v);
                    video.put("cursor_value", String.valueOf(offset + list.size() + 1));
                    list.add(video);
                }
                JSONObject page = new JSONObject(true);
                page.put("list", list);
                page.put("has_more", offset + list.size() < videos.size());
                page.put("total_num", videos.size());
                return page;
            }
            if (call.intParam("obj_type", 0) != OBJ_TYPE_MUSIC) {
                throw new BackendServer.ApiError(-400, "obj_type 不支持");
            }
            List<String> ids = store.related("bgm_favorites", mid);
            List<JSONObject> music = store.filter("music", m -> ids.contains(m.getString("muid")));
            JSONObject page = bgmPage(call, store, music, "list");
            page.put("has_more", page.getIntValue("has_more") == 1);
            page.put("total_num", music.size());
            return page;
        });
        server.get("/qing/creator/bgm/search/hotword", call -> {
            JSONArray words = new JSONArray();
            for (JSONObject w : store.list("bgm_hot_words")) {
                JSONObject word = new JSONObject(true);
                word.put("search_word", w.getString("word"));
                words.add(word);
            }
            JSONObject data = new JSONObject(true);
            data.put("data", words);
            return data;
        });
        server.get("/qing/creator/bgm/search/search", call -> {
            String keyword = call.require("keyword").trim().toLowerCase(Locale.ROOT);
            List<JSONObject> found = store.filter("music", m ->
                    m.getString("name").toLowerCase(Locale.ROOT).contains(keyword)
                            || m.getString("singer").toLowerCase(Locale.ROOT).contains(keyword));
            JSONObject page = bgmPage(call, store, found, "result");
            page.put("seid", Math.abs(keyword.hashCode()));
            return page;
        });

        // ---- publish ----
        // Each pre-upload entry of the publish page is recorded as an upload of the signed-in
        // user; the answer gives it its video id and echoes its relation chain.
        server.post("/qing/creator/upload/preupload", call -> {
            long mid = call.requireMid();
            JSONArray infos = JSONArray.parseArray(call.require("pre_infos"));
            JSONArray resps = new JSONArray();
            for (int i = 0; i < infos.size(); i++) {
                JSONObject info = infos.getJSONObject(i);
                JSONObject upload = new JSONObject(true);
                upload.put("mid", mid);
                upload.put("title", info.getString("title"));
                upload.put("size", info.getString("size_str"));
                upload.put("path", info.getString("path"));
                upload.put("auth", Long.toHexString(Double.doubleToLongBits(Math.random())));
                store.add("uploads", "svid", upload);
                JSONObject resp = new JSONObject(true);
                resp.put("relation_chain", info.get("relation_chain"));
                resp.put("svid", upload.getLongValue("svid"));
                resp.put("upos_uri", "upos://ugc/" + upload.getLongValue("svid") + ".mp4");
                resp.put("end_point", call.absolute("/upos").substring("http:".length()));
                resp.put("auth", upload.getString("auth"));
                resps.add(resp);
            }
            JSONObject data = new JSONObject(true);
            data.put("pre_resps", resps);
            return data;
        });
        server.get("/bbq/app-bbq/search/topic", call -> {
            String keyword = call.param("keyword", "").trim();
            int page = Math.max(1, call.intParam("page", 1));
            List<JSONObject> found = store.filter("topics", t -> keyword.isEmpty() || t.getString("name").contains(keyword));
            JSONArray list = new JSONArray();
            for (JSONObject t : Store.slice(found, (page - 1) * TOPIC_PAGE, TOPIC_PAGE)) {
                JSONObject topic = new JSONObject(true);
                topic.put("topic_id", t.getLongValue("id"));
                topic.put("name", t.getString("name"));
                topic.put("desc", t.getString("description"));
                topic.put("hot_type", 1);
                list.add(topic);
            }
            JSONObject data = new JSONObject(true);
            data.put("list", list);
            data.put("has_more", page * TOPIC_PAGE < found.size());
            return data;
        });
    }

    /** Music favourites (obj_type 3) for the favourite endpoints; null for any other type. */
    static JSONObject favoriteMusic(Call call, Store store, boolean on) {
        if (call.intParam("obj_type", 0) != OBJ_TYPE_MUSIC) {
            return null;
        }
        long mid = call.requireMid();
        JSONObject last = null;
        for (String id : call.param("obj_ids", call.param("obj_id", "")).split(",")) {
            if (id.trim().isEmpty()) {
                continue;
            }
            last = store.require("music", "muid", Long.parseLong(id.trim()));
            store.set("bgm_favorites", mid, last.getLongValue("muid"), on);
        }
        if (last == null) {
            throw new BackendServer.ApiError(-400, "obj_id 不能为空");
        }
        return new JSONObject();
    }

    /** One page of music (the app's BgmBean), paged by cursor_next and ps, under the given key. */
    private static JSONObject bgmPage(Call call, Store store, List<JSONObject> music, String key) {
        int offset = offset(call.param("cursor_next", ""));
        int size = call.intParam("ps", 20);
        long mid = call.mid();
        JSONArray list = new JSONArray();
        for (JSONObject m : Store.slice(music, offset, size)) {
            JSONObject bgm = new JSONObject(true);
            bgm.put("muid", m.getLongValue("muid"));
            bgm.put("name", m.getString("name"));
            bgm.put("singer", m.getString("singer"));
            bgm.put("cover", call.absolute(m.getString("cover")));
            bgm.put("duration", m.getLongValue("duration") / 1000);
            bgm.put("ctime", m.getLongValue("ctime"));
            bgm.put("rank", m.getIntValue("rank"));
            bgm.put("is_favorite", mid != 0 && store.has("bgm_favorites", mid, m.getLongValue("muid")));
            list.add(bgm);
        }
        JSONObject page = new JSONObject(true);
        page.put(key, list);
        int next = offset + list.size();
        page.put("cursor_value", String.valueOf(next));
        page.put("has_more", next < music.size() ? 1 : 0);
        return page;
    }

    private static int offset(String cursor) {
        try {
            return cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-400, "cursor_next 无效");
        }
    }
}
