/*
 * Part of the backend stand-in (see BackendServer): the endpoints of comments, danmaku, the topic,
 * music and effect pages and the interest tags. Comments, danmaku, likes, filter words and tag
 * choices are kept in the in-memory store; props, danmaku and tags come from the data file.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

final class CommentsHandlers {
    /** The server's code asking the user to bind a phone before posting. */
    static final int BIND_PHONE = 5000005;
    private static final int PAGE = 10;

    private CommentsHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        registerComments(server, store);
        registerDanmaku(server, store);
        registerPages(server, store);
        registerTags(server, store);
    }

    // ---- comments ----

    private static void registerComments(BackendServer server, Store store) {
        server.get("/qing/comment/v1/list", call -> {
            long oid = call.longParam("oid", 0);
            List<JSONObject> roots = newestFirst(store.filter("comments",
                    c -> c.getLongValue("oid") == oid && c.getLongValue("root") == 0));
            // a comment named by ref_rid (a notice's comment, or the root of its reply) leads the list
            JSONObject ref = store.find("comments", "rpid", call.param("ref_rid", ""));
            long refRoot = ref == null ? 0 : ref.getLongValue("root") != 0 ? ref.getLongValue("root") : ref.getLongValue("rpid");
            if (roots.removeIf(c -> c.getLongValue("rpid") == refRoot)) {
                roots.add(0, store.find("comments", "rpid", refRoot));
            }
            int offset = call.intParam("ref_pos", 0);
            int size = call.intParam("ps", 20);
            int subNum = Math.max(call.intParam("sub_num", 0), 0);
            JSONArray replies = new JSONArray();
            for (JSONObject root : Store.slice(roots, offset, size)) {
                JSONObject reply = reply(call, store, root);
                List<JSONObject> subs = subReplies(store, root.getLongValue("rpid"));
                // and the reply named by ref_sub_rid leads its root's replies
                long refSub = root.getLongValue("rpid") == refRoot ? call.longParam("ref_sub_rid", ref.getLongValue("rpid")) : 0;
                for (JSONObject sub : subs) {
                    if (sub.getLongValue("rpid") == refSub) {
                        subs.remove(sub);
                        subs.add(0, sub);
                        break;
                    }
                }
                JSONArray shown = new JSONArray();
                List<String> shownIds = new ArrayList<>();
                for (JSONObject sub : Store.slice(subs, 0, subNum)) {
                    shown.add(reply(call, store, sub));
                    shownIds.add(sub.getString("rpid"));
                }
                reply.put("sub_replies", shown);
                // the replies shown here, which the app's /sublist call names so they are not sent twice
                reply.put("sub_rids", String.join(",", shownIds));
                reply.put("sub_left_nums", subs.size() - shown.size());
                replies.add(reply);
            }
            int next = offset + replies.size();
            int total = store.filter("comments", c -> c.getLongValue("oid") == oid).size();
            return listResult(replies, total, next, next >= roots.size(), size, roots.size() - next);
        });
        server.get("/qing/comment/v1/sublist", call -> {
            long root = call.longParam("root", 0);
            List<JSONObject> subs = subReplies(store, root);
            List<String> shown = Arrays.asList(call.param("show_sub_rid", "").split(","));
            subs.removeIf(sub -> shown.contains(sub.getString("rpid")));
            int offset = call.intParam("ref_pos", 0);
            int size = call.intParam("ps", 20);
            JSONArray replies = new JSONArray();
            for (JSONObject sub : Store.slice(subs, offset, size)) {
                replies.add(reply(call, store, sub));
            }
            int next = offset + replies.size();
            return listResult(replies, subs.size(), next, next >= subs.size(), size, subs.size() - next);
        });
        server.post("/qing/comment/v1/add", call -> {
            long mid = requirePhone(call, store);
            String message = call.require("message").trim();
            if (message.isEmpty() || message.length() > 96) {
                throw new BackendServer.ApiError(-400, "评论内容需在1到96个字之间");
            }
            long oid = Long.parseLong(call.require("oid"));
            long root = call.longParam("root", 0);
            long parent = call.longParam("parent", root);
            if (root != 0) {
                store.require("comments", "rpid", root);
            }
            JSONObject comment = new JSONObject(true);
            comment.put("oid", oid);
            comment.put("mid", mid);
            comment.put("root", root);
            comment.put("parent", root == 0 ? 0 : parent);
            comment.put("content", message);
            comment.put("like", 0);
            comment.put("ctime", System.currentTimeMillis() / 1000);
            store.add("comments", "rpid", comment);
            JSONObject video = store.find("videos", "svid", oid);
            if (video != null) {
                store.bump(video, "reply", 1);
            }
            JSONObject result = new JSONObject(true);
            result.put("rid", comment.getLongValue("rpid"));
            return result;
        });
        server.post("/qing/comment/v1/del", call -> {
            long mid = call.requireMid();
            JSONObject comment = store.require("comments", "rpid", call.require("rid"));
            JSONObject video = store.find("videos", "svid", comment.getLongValue("oid"));
            boolean upper = video != null && video.getLongValue("mid") == mid;
            if (comment.getLongValue("mid") != mid && !upper) {
                throw new BackendServer.ApiError(-403, "只能删除自己的评论");
            }
            long rpid = comment.getLongValue("rpid");
            int removed = 0;
            for (JSONObject reply : store.filter("comments", c -> c.getLongValue("root") == rpid)) {
                store.remove("comments", "rpid", reply.getLongValue("rpid"));
                removed++;
            }
            store.remove("comments", "rpid", rpid);
            if (video != null) {
                store.bump(video, "reply", -(removed + 1));
            }
            return null;
        });
        server.post("/qing/comment/v1/like", call -> {
            long mid = call.requireMid();
            JSONObject comment = store.require("comments", "rpid", call.require("rid"));
            boolean on = call.intParam("action", 1) == 1;
            if (store.set("comment_likes", mid, comment.getLongValue("rpid"), on)) {
                store.bump(comment, "like", on ? 1 : -1);
            }
            return null;
        });
    }

    private static List<JSONObject> subReplies(Store store, long root) {
        List<JSONObject> subs = store.filter("comments", c -> root != 0 && c.getLongValue("root") == root);
        subs.sort(Comparator.comparingLong(c -> c.getLongValue("ctime")));
        return subs;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items) {
        items.sort((a, b) -> Long.compare(b.getLongValue("ctime"), a.getLongValue("ctime")));
        return items;
    }

    private static JSONObject reply(Call call, Store store, JSONObject c) {
        JSONObject reply = new JSONObject(true);
        long rpid = c.getLongValue("rpid");
        reply.put("rid", rpid);
        reply.put("oid", c.getLongValue("oid"));
        reply.put("mid", c.getLongValue("mid"));
        reply.put("root", c.getLongValue("root"));
        reply.put("parent", c.getLongValue("parent"));
        reply.put("message", c.getString("content"));
        reply.put("like", c.getIntValue("like"));
        reply.put("ctime", c.getLongValue("ctime"));
        reply.put("is_like", store.has("comment_likes", call.mid(), rpid) ? 1 : 0);
        reply.put("sub_nums", subReplies(store, c.getLongValue("root") == 0 ? rpid : 0).size());
        JSONObject user = store.find("users", "mid", c.getLongValue("mid"));
        if (user != null) {
            reply.put("user_info", HttpHandlers.user(call, user));
        }
        if (c.getLongValue("parent") != 0 && c.getLongValue("parent") != c.getLongValue("root")) {
            JSONObject parent = store.find("comments", "rpid", c.getLongValue("parent"));
            JSONObject parentUser = parent == null ? null : store.find("users", "mid", parent.getLongValue("mid"));
            if (parentUser != null) {
                reply.put("parent_user_info", HttpHandlers.user(call, parentUser));
            }
        }
        return reply;
    }

    private static JSONObject listResult(JSONArray replies, int total, int next, boolean end, int size, int left) {
        JSONObject pages = new JSONObject(true);
        pages.put("count", total);
        pages.put("size", size);
        pages.put("left_cnt", Math.max(left, 0));
        JSONObject config = new JSONObject(true);
        config.put("acount", total);
        config.put("pos", next);
        config.put("end", end ? 1 : 0);
        config.put("ts", System.currentTimeMillis() / 1000);
        config.put("list_state", 0);
        JSONObject result = new JSONObject(true);
        result.put("pages", pages);
        result.put("config", config);
        result.put("replies", replies);
        return result;
    }

    /** The signed-in user, who must have a bound phone to post. */
    private static long requirePhone(Call call, Store store) {
        long mid = call.requireMid();
        JSONObject user = store.require("users", "mid", mid);
        String tel = user.getString("tel");
        if (tel == null || tel.isEmpty()) {
            throw new BackendServer.ApiError(BIND_PHONE, "请先绑定手机号");
        }
        return mid;
    }

    // ---- danmaku ----

    private static void registerDanmaku(BackendServer server, Store store) {
        server.get("/bbq/bullet/content/get", call -> {
            long oid = call.longParam("oid", 0);
            long start = call.longParam("start_ms", 0);
            long end = call.longParam("end_ms", Long.MAX_VALUE);
            long mid = call.mid();
            List<String> words = filterOn(store, mid) ? wordsOf(store, mid) : new ArrayList<>();
            List<JSONObject> hits = store.filter("bullets", b -> b.getLongValue("oid") == oid
                    && b.getLongValue("offset_ms") >= start && b.getLongValue("offset_ms") < end
                    && !blocked(b.getString("content"), words));
            hits.sort(Comparator.comparingLong(b -> b.getLongValue("offset_ms")));
            JSONArray list = new JSONArray();
            for (JSONObject b : hits) {
                list.add(bullet(store, mid, b));
            }
            return list;
        });
        server.get("/bbq/bullet/content/list", call -> {
            long oid = call.longParam("oid", 0);
            List<JSONObject> all = store.filter("bullets", b -> b.getLongValue("oid") == oid);
            all.sort(Comparator.comparingLong(b -> b.getLongValue("offset_ms")));
            int offset = offset(call.param("cursor_next", ""));
            JSONArray list = new JSONArray();
            int at = offset;
            for (JSONObject b : Store.slice(all, offset, PAGE * 2)) {
                JSONObject item = bullet(store, call.mid(), b);
                item.put("cursor_value", String.valueOf(++at));
                list.add(item);
            }
            JSONObject result = new JSONObject(true);
            result.put("total_num", all.size());
            result.put("has_more", at < all.size());
            result.put("list", list);
            return result;
        });
        server.post("/bbq/bullet/content/post", call -> {
            long mid = requirePhone(call, store);
            String content = call.require("content").trim();
            if (content.isEmpty()) {
                throw new BackendServer.ApiError(-400, "弹幕内容不能为空");
            }
            JSONObject bullet = new JSONObject(true);
            bullet.put("oid", Long.parseLong(call.require("oid")));
            bullet.put("mid", mid);
            bullet.put("offset_ms", call.longParam("offset_ms", 0));
            bullet.put("content", content);
            bullet.put("likes", 0);
            store.add("bullets", "id", bullet);
            return null;
        });
        server.post("/bbq/bullet/content/del", call -> {
            long mid = call.requireMid();
            JSONObject bullet = store.require("bullets", "id", call.require("bullet_id"));
            JSONObject video = store.find("videos", "svid", bullet.getLongValue("oid"));
            if (bullet.getLongValue("mid") != mid && (video == null || video.getLongValue("mid") != mid)) {
                throw new BackendServer.ApiError(-403, "只能删除自己的弹幕");
            }
            store.remove("bullets", "id", bullet.getLongValue("id"));
            return null;
        });
        server.post("/bbq/bullet/like/add", call -> likeBullet(call, store, true));
        server.post("/bbq/bullet/like/cancel", call -> likeBullet(call, store, false));
        server.get("/bbq/bullet/filter/config/get", call -> {
            long mid = call.requireMid();
            JSONObject config = new JSONObject(true);
            config.put("config_type", 8);
            config.put("state", filterOn(store, mid));
            JSONObject result = new JSONObject(true);
            result.put("bullet_config", new JSONArray(Arrays.<Object>asList(config)));
            return result;
        });
        server.post("/bbq/bullet/filter/config/update", call -> {
            long mid = call.requireMid();
            if (call.intParam("type", 8) == 8) {
                store.set("bullet_filter_off", mid, 8, call.intParam("state", 1) == 0);
            }
            return null;
        });
        server.get("/bbq/bullet/filter/word/get", call -> {
            long mid = call.requireMid();
            JSONArray words = new JSONArray();
            for (JSONObject w : store.filter("bullet_filter_words", w -> w.getLongValue("mid") == mid)) {
                JSONObject word = new JSONObject(true);
                word.put("id", w.getLongValue("id"));
                word.put("content", w.getString("content"));
                word.put("ctime", w.getLongValue("ctime"));
                words.add(word);
            }
            JSONObject result = new JSONObject(true);
            result.put("filter_words", words);
            return result;
        });
        server.post("/bbq/bullet/filter/word/add", call -> {
            long mid = call.requireMid();
            String content = call.require("content").trim();
            if (content.isEmpty()) {
                throw new BackendServer.ApiError(-400, "屏蔽词不能为空");
            }
            if (wordsOf(store, mid).contains(content)) {
                throw new BackendServer.ApiError(-409, "屏蔽词已存在");
            }
            JSONObject word = new JSONObject(true);
            word.put("mid", mid);
            word.put("content", content);
            word.put("ctime", System.currentTimeMillis());
            store.add("bullet_filter_words", "id", word);
            JSONObject result = new JSONObject(true);
            result.put("id", word.getLongValue("id"));
            return result;
        });
        server.post("/bbq/bullet/filter/word/del", call -> {
            long mid = call.requireMid();
            JSONObject word = store.require("bullet_filter_words", "id", call.require("filter_id"));
            if (word.getLongValue("mid") != mid) {
                throw new BackendServer.ApiError(-403, "不是你的屏蔽词");
            }
            store.remove("bullet_filter_words", "id", word.getLongValue("id"));
            return null;
        });
    }

    private static Object likeBullet(Call call, Store store, boolean on) {
        long mid = call.requireMid();
        JSONObject bullet = store.require("bullets", "id", call.require("bullet_id"));
        if (store.set("bullet_likes", mid, bullet.getLongValue("id"), on)) {
            store.bump(bullet, "likes", on ? 1 : -1);
        }
        return null;
    }

    private static JSONObject bullet(Store store, long viewer, JSONObject b) {
        JSONObject item = new JSONObject(true);
        item.put("id", b.getLongValue("id"));
        item.put("offset_ms", b.getLongValue("offset_ms"));
        item.put("mid", b.getLongValue("mid"));
        item.put("content", b.getString("content"));
        item.put("likes", b.getIntValue("likes"));
        item.put("is_like", store.has("bullet_likes", viewer, b.getLongValue("id")));
        return item;
    }

    private static boolean filterOn(Store store, long mid) {
        return mid != 0 && !store.has("bullet_filter_off", mid, 8);
    }

    private static List<String> wordsOf(Store store, long mid) {
        List<String> words = new ArrayList<>();
        for (JSONObject w : store.filter("bullet_filter_words", w -> w.getLongValue("mid") == mid)) {
            words.add(w.getString("content"));
        }
        return words;
    }

    private static boolean blocked(String content, List<String> words) {
        for (String word : words) {
            if (content != null && content.contains(word)) {
                return true;
            }
        }
        return false;
    }

    // ---- topic, music and effect pages ----

    private static void registerPages(BackendServer server, Store store) {
        server.get("/bbq/app-bbq/topic/detail", call -> {
            JSONObject topic = store.require("topics", "id", call.require("topic_id"));
            long id = topic.getLongValue("id");
            JSONObject result = videoPage(call, store.filter("videos", v -> v.getLongValue("topic_id") == id));
            JSONObject info = new JSONObject(true);
            info.put("topic_id", id);
            info.put("name", topic.getString("name"));
            info.put("desc", topic.getString("description"));
            info.put("cover_url", call.absolute(topic.getString("cover")));
            info.put("jump_url", topic.getString("jump_url"));
            result.put("topic_info", info);
            return result;
        });
        server.get("/qing/creator/bgm/detail", call -> {
            JSONObject music = store.require("music", "muid", call.require("muid"));
            JSONObject author = store.find("users", "mid", music.getLongValue("author_id"));
            JSONObject detail = new JSONObject(true);
            detail.put("muid", music.getLongValue("muid"));
            detail.put("name", music.getString("name"));
            detail.put("author_id", music.getString("author_id"));
            detail.put("nick_name", author != null ? author.getString("uname") : music.getString("singer"));
            detail.put("cover", call.absolute(music.getString("cover")));
            detail.put("duration", String.valueOf(music.getLongValue("duration") / 1000));
            detail.put("jump_url", author != null ? "qing://profile?mid=" + author.getLongValue("mid") : null);
            return detail;
        });
        server.get("/qing/creator/bgm/getplayinfo", call -> {
            JSONObject music = store.require("music", "muid", call.require("muid"));
            JSONObject quality = new JSONObject(true);
            quality.put("bps", "128k");
            quality.put("desc", "标准");
            quality.put("quality_id", call.intParam("quality", 2));
            quality.put("tag", "standard");
            JSONObject info = new JSONObject(true);
            info.put("cdns", new JSONArray(Arrays.<Object>asList(call.absolute(music.getString("url")))));
            info.put("cur_quality", quality);
            info.put("muid", music.getLongValue("muid"));
            info.put("size", String.valueOf(music.getLongValue("duration") * 16));
            return info;
        });
        server.get("/qing/creator/bgm/videos", call -> {
            long muid = store.require("music", "muid", call.require("muid")).getLongValue("muid");
            return videoPage(call, store.filter("videos", v -> v.getLongValue("muid") == muid));
        });
        server.get("/qing/creator/prop/detail", call -> {
            JSONObject prop = store.require("props", "id", call.require("prop_id"));
            JSONObject detail = new JSONObject(true);
            detail.put("id", prop.getLongValue("id"));
            detail.put("name", prop.getString("name"));
            detail.put("cover", call.absolute(prop.getString("cover")));
            detail.put("rank", prop.getIntValue("rank"));
            detail.put("hot_degree", prop.getLongValue("hot_degree"));
            detail.put("download_url", call.absolute(prop.getString("download_url")));
            detail.put("rtype", prop.getIntValue("rtype"));
            detail.put("able_for_android", prop.getBooleanValue("able_for_android"));
            return detail;
        });
        server.get("/qing/creator/prop/videos", call -> {
            JSONObject prop = store.require("props", "id", call.require("prop_id"));
            JSONArray svids = prop.getJSONArray("svids");
            return videoPage(call, store.filter("videos", v -> svids != null && svids.toJavaList(String.class).contains(v.getString("svid"))));
        });
    }

    /** One page of videos with cursor values, paged by the cursor_next parameter. */
    private static JSONObject videoPage(Call call, List<JSONObject> videos) {
        int offset = offset(call.param("cursor_next", ""));
        JSONArray list = new JSONArray();
        int at = offset;
        for (JSONObject v : Store.slice(videos, offset, PAGE)) {
            JSONObject video = HttpHandlers.video(call, v);
            video.put("cursor_value", String.valueOf(++at));
            list.add(video);
        }
        JSONObject result = new JSONObject(true);
        result.put("has_more", at < videos.size());
        result.put("list", list);
        return result;
    }

    private static int offset(String cursor) {
        try {
            return cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- interest tags ----

    private static void registerTags(BackendServer server, Store store) {
        server.get("/qing/user/tag/list", call -> {
            JSONObject result = new JSONObject(true);
            result.put("main_title", "选择你感兴趣的内容");
            result.put("sub_title", "我们会为你推荐更多相关的视频");
            result.put("submit_title", "选好了");
            JSONArray roots = new JSONArray();
            for (JSONObject tag : store.filter("tags", t -> t.getLongValue("parent") == 0)) {
                JSONObject root = tagJson(tag);
                JSONArray children = new JSONArray();
                for (JSONObject child : store.filter("tags", t -> t.getLongValue("parent") == tag.getLongValue("id"))) {
                    children.add(tagJson(child));
                }
                root.put("children", children);
                roots.add(root);
            }
            result.put("tag_info", roots);
            return result;
        });
        server.post("/qing/user/tag/submit", call -> {
            long mid = call.mid();
            for (String id : call.require("tag_ids").split(",")) {
                store.require("tags", "id", id.trim());
                store.set("user_tags", mid, Long.parseLong(id.trim()), true);
            }
            return null;
        });
    }

    private static JSONObject tagJson(JSONObject tag) {
        JSONObject json = new JSONObject(true);
        json.put("id", tag.getLongValue("id"));
        json.put("name", tag.getString("name"));
        return json;
    }
}
