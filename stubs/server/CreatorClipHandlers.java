/*
 * Part of the backend stand-in (see BackendServer): the creator's materials by type
 * (/qing/creator/material/v1/list: filters, stickers, transitions, fonts, capture items, themes
 * and the video templates of type 7), answered as the app's MaterialInfo reads them: the
 * categories of the type and, per category id, its resources a page at a time.
 * Materials (the templates and the editor's and capture screen's materials) come from the data's
 * "materials" and "material_categories" lists. The cloud clip list reads the signed-in user's
 * videos as archives of one page each (/qing/video/bili/arcs, /qing/video/bili/pages).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class CreatorClipHandlers {
    private static final int ARC_PAGE = 10;

    private CreatorClipHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        server.get("/qing/creator/material/v1/list", call -> {
            int type = call.intParam("type", -1);
            // cursor and offset both page; the app sends one of them and 0 for the other.
            int start = Math.max(call.intParam("cursor", 0), call.intParam("offset", 0));
            int ps = call.intParam("ps", 0);
            List<JSONObject> all = store.filter("materials", m -> m.getIntValue("type") == type);
            int count = ps > 0 ? ps : all.size();
            List<JSONObject> page = Store.slice(all, start, count);

            JSONArray categories = new JSONArray();
            JSONObject byCategory = new JSONObject(true);
            for (JSONObject c : store.filter("material_categories", c -> c.getIntValue("type") == type)) {
                JSONObject category = new JSONObject(true);
                category.put("id", c.getIntValue("id"));
                category.put("name", c.getString("name"));
                category.put("rank", c.getIntValue("rank"));
                categories.add(category);
                JSONArray resources = new JSONArray();
                for (JSONObject m : page) {
                    if (m.getIntValue("category") == c.getIntValue("id")) {
                        resources.add(resource(call, store, m));
                    }
                }
                JSONObject list = new JSONObject(true);
                list.put("resource", resources);
                byCategory.put(String.valueOf(c.getIntValue("id")), list);
            }
            JSONObject data = new JSONObject(true);
            data.put("category", categories);
            data.put("cursor_next", start + page.size());
            data.put("has_more", start + page.size() < all.size() ? 1 : 0);
            JSONArray resource = new JSONArray();
            resource.add(byCategory);
            data.put("resource", resource);
            return data;
        });
        // the cloud clip list: the user's archives and each one's pages
        server.get("/qing/video/bili/arcs", call -> arcs(call, store));
        server.get("/qing/video/bili/pages", call -> pages(call, store));
    }

    /** A page of the signed-in user's archives (ArcListBean), newest first. */
    private static JSONObject arcs(Call call, Store store) {
        long mid = call.requireMid();
        List<JSONObject> mine = store.filter("videos", v -> v.getLongValue("mid") == mid);
        mine.sort((a, b) -> Long.compare(b.getLongValue("pubtime"), a.getLongValue("pubtime")));
        int start;
        try {
            String cursor = call.param("cursor_next", "");
            start = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-400, "cursor_next 无效");
        }
        List<JSONObject> page = Store.slice(mine, start, ARC_PAGE);
        JSONArray arcs = new JSONArray();
        for (JSONObject v : page) {
            JSONObject arc = new JSONObject(true);
            arc.put("avid", v.getLongValue("avid"));
            arc.put("videos", 1);
            arc.put("pic", call.absolute(v.getString("cover")));
            arc.put("title", v.getString("title"));
            arc.put("duration", v.getLongValue("duration") / 1000);
            JSONObject stat = new JSONObject(true);
            stat.put("like", v.getLongValue("like"));
            arc.put("stat", stat);
            arcs.add(arc);
        }
        JSONObject data = new JSONObject(true);
        data.put("has_more", start + page.size() < mine.size());
        data.put("next", String.valueOf(start + page.size()));
        data.put("arcs", arcs);
        return data;
    }

    /** The pages (PagesItemBean) of one of the signed-in user's archives: each video is one page, its title the row's (desc), its file at url. */
    private static JSONObject pages(Call call, Store store) {
        long mid = call.requireMid();
        long avid = Long.parseLong(call.require("avid"));
        JSONObject v = store.find("videos", "avid", avid);
        if (v == null || v.getLongValue("mid") != mid) {
            throw new BackendServer.ApiError(-404, "稿件不存在");
        }
        JSONObject page = new JSONObject(true);
        page.put("cid", v.getLongValue("cid"));
        page.put("page", 1);
        page.put("part", "P" + page.getIntValue("page"));
        page.put("duration", v.getLongValue("duration") / 1000);
        page.put("desc", v.getString("title"));
        page.put("url", call.absolute(v.getString("url")));
        JSONArray list = new JSONArray();
        list.add(page);
        JSONObject data = new JSONObject(true);
        data.put("pages", list);
        return data;
    }

    /** A ResourceBean: its preview video, if any, as a feed item of the data's videos. */
    private static JSONObject resource(Call call, Store store, JSONObject m) {
        JSONObject r = new JSONObject(true);
        r.put("id", m.getIntValue("id"));
        r.put("name", m.getString("name"));
        r.put("cover", call.absolute(m.getString("cover")));
        r.put("download_url", call.absolute(m.getString("download_url")));
        r.put("rank", m.getIntValue("rank"));
        r.put("rtype", m.getIntValue("rtype"));
        JSONObject video = store.find("videos", "svid", m.getLongValue("svid"));
        if (video != null) {
            r.put("video", HttpHandlers.video(call, video));
        }
        return r;
    }
}
