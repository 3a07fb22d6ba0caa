/*
 * Part of the backend stand-in (see BackendServer): the endpoints of the follow feed (the pages of
 * videos from the users the viewer follows, and users to follow), following an author from a video,
 * the long-video page, and the play telemetry the player sends. The home feed's /sv/list,
 * /sv/detail, /sv/playlist, /sv/stat and the likes are in HttpHandlers.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class PlayerFeedHandlers {
    private PlayerFeedHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        // Videos of the followed users, newest first; "mark" is the count already shown.
        server.get("/qing/feed/follow_page_exp", call -> {
            List<JSONObject> videos = followedVideos(store, call.requireMid());
            int from = markOf(call);
            int to = Math.min(videos.size(), from + call.intParam("pagesize", 10));
            JSONArray list = new JSONArray();
            for (JSONObject v : videos.subList(Math.min(from, to), to)) {
                list.add(HttpHandlers.video(call, v));
            }
            JSONObject page = new JSONObject(true);
            page.put("mark", String.valueOf(to));
            page.put("has_more", to < videos.size());
            page.put("list", list);
            return page;
        });
        // The same pages as cards: one card of the followed users' videos, and, on the first page,
        // a card of users to follow.
        server.get("/qing/feed/follow_page", call -> followCards(call, store));
        server.get("/qing/feed/contrast_follow_page", call -> followCards(call, store));
        server.get("/qing/feed/follow_page/rcmd_user", call -> {
            JSONObject result = new JSONObject(true);
            result.put("list", usersToFollow(call, store));
            return result;
        });
        server.get("/qing/feed/follow_page/update_num", call -> {
            JSONObject result = new JSONObject(true);
            result.put("num", call.mid() == 0 ? 0 : followedVideos(store, call.mid()).size());
            return result;
        });

        // Follow (action 1), unfollow (2), block (3) or unblock (4) an author, from a video's panel
        // or a space; answers the viewer's new follow state of the author.
        server.post("/bbq/app-bbq/user/relation/modify", call -> {
            long viewer = call.requireMid();
            long up = store.require("users", "mid", call.require("up_mid")).getLongValue("mid");
            int action = call.intParam("action", 0);
            if (action < 1 || action > 4) {
                throw new BackendServer.ApiError(-400, "bad action " + action);
            }
            if (up == viewer) {
                throw new BackendServer.ApiError(-400, action <= 2 ? "不能关注自己" : "不能拉黑自己");
            }
            store.set(action <= 2 ? "follows" : "blacks", viewer, up, action % 2 == 1);
            JSONObject result = new JSONObject(true);
            result.put("follow_state", HttpHandlers.followState(store, viewer, up));
            return result;
        });

        // One long video (its avid) with its page and play url.
        server.get("/qing/video/bili/page", call -> {
            JSONObject v = store.require("videos", "avid", call.require("avid"));
            JSONObject playUrl = new JSONObject(true);
            playUrl.put("quality", call.intParam("qn", 32));
            playUrl.put("format", "mp4");
            playUrl.put("timelength", v.getLongValue("duration"));
            playUrl.put("accept_quality", new JSONArray(java.util.Arrays.<Object>asList(16, 32, 64)));
            playUrl.put("durl", new JSONArray(java.util.Arrays.<Object>asList(call.absolute(v.getString("url")))));
            JSONObject dimension = new JSONObject(true);
            dimension.put("width", v.getIntValue("width"));
            dimension.put("height", v.getIntValue("height"));
            JSONObject info = new JSONObject(true);
            info.put("cid", v.getLongValue("cid"));
            info.put("page", 1);
            info.put("part", v.getString("title"));
            info.put("title", v.getString("title"));
            info.put("duration", v.getLongValue("duration") / 1000);
            info.put("desc", v.getString("content"));
            info.put("dimension", dimension);
            info.put("playurl", playUrl);
            JSONObject page = new JSONObject(true);
            page.put("page", info);
            page.put("query_id", call.param("query_id", ""));
            page.put("svid", v.getLongValue("svid"));
            JSONObject owner = store.find("users", "mid", v.getLongValue("mid"));
            if (owner != null) {
                JSONObject author = new JSONObject(true);
                author.put("mid", owner.getLongValue("mid"));
                author.put("uname", owner.getString("uname"));
                author.put("face", call.absolute(owner.getString("face")));
                author.put("follow", HttpHandlers.followState(store, call.mid(), owner.getLongValue("mid")) % 2 == 1);
                page.put("author", author);
            }
            return page;
        });

        // An interactive video (svid) with its chain: the video, and on from each video its
        // branches (the data's "branches", svids), each at its place (idx) with the idxs of its
        // branches; a branch's option text is its title.
        server.get("/qing/video/info/ivplayinfo", call -> {
            List<JSONObject> chain = new ArrayList<>();
            chain.add(store.require("videos", "svid", call.require("svid")));
            JSONArray videos = new JSONArray();
            JSONArray chains = new JSONArray();
            for (int idx = 0; idx < chain.size(); idx++) {
                JSONObject v = chain.get(idx);
                JSONArray children = new JSONArray();
                for (Object svid : v.getJSONArray("branches") == null ? new JSONArray() : v.getJSONArray("branches")) {
                    JSONObject branch = store.require("videos", "svid", svid);
                    if (!chain.contains(branch)) {
                        chain.add(branch);
                    }
                    children.add(chain.indexOf(branch));
                }
                JSONObject link = new JSONObject(true);
                link.put("svid", v.getLongValue("svid"));
                link.put("idx", idx);
                link.put("children_idxs", children);
                chains.add(link);
                JSONObject video = HttpHandlers.video(call, v);
                if (idx > 0) {
                    video.put("toast", v.getString("title"));
                }
                videos.add(video);
            }
            JSONObject info = new JSONObject(true);
            info.put("iv_info", videos);
            info.put("relation_chains", chains);
            return info;
        });

        // Play telemetry: each report is kept; a short-video report counts a view of its svid.
        server.get("/bbq/app-bbq/data/collect", call -> {
            JSONObject report = new JSONObject(true);
            report.putAll(call.params());
            store.add("play_reports", null, report);
            String svid = call.param("svid", null);
            JSONObject video = svid == null ? null : store.find("videos", "svid", svid);
            if (video != null) {
                store.bump(video, "view", 1);
            }
            return null;
        });
        // Kept as they are posted: the long video's report, the player's monitor (a play started, a
        // play error with its code) and its own play-time reports (start, switch, end, seek) of a
        // short or long video.
        String[][] kept = {
                {"/qing/video/play/lv_collect", "long_play_reports"},
                {"/qing/monitor/play/playcount", "play_counts"},
                {"/qing/monitor/play/playinfo", "play_errors"},
                {"/qing/video/play/sv_new_collect", "sv_play_reports"},
                {"/qing/video/play/lv_new_collect", "lv_play_reports"},
        };
        for (String[] endpoint : kept) {
            server.get(endpoint[0], call -> {
                JSONObject report = new JSONObject(true);
                report.putAll(call.params());
                store.add(endpoint[1], null, report);
                return null;
            });
        }
    }

    private static int markOf(Call call) {
        String mark = call.param("mark", "");
        try {
            return mark.isEmpty() ? 0 : Integer.parseInt(mark);
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(-400, "bad mark " + mark);
        }
    }

    private static List<JSONObject> followedVideos(Store store, long mid) {
        List<JSONObject> videos = new ArrayList<>(store.filter("videos", v -> store.has("follows", mid, v.getLongValue("mid"))));
        videos.sort((a, b) -> Long.compare(b.getLongValue("pubtime"), a.getLongValue("pubtime")));
        return videos;
    }

    private static JSONArray usersToFollow(Call call, Store store) {
        JSONArray users = new JSONArray();
        for (JSONObject u : store.list("users")) {
            long mid = u.getLongValue("mid");
            if (mid != call.mid() && !store.has("follows", call.mid(), mid)) {
                JSONObject user = HttpHandlers.user(call, u);
                user.put("rcmd_reason", recommendReason(call, store, u));
                users.add(user);
            }
        }
        return users;
    }

    /**
     * Why a user is recommended to the viewer: the user follows the viewer, or someone the viewer
     * follows follows the user, or else the topic of the user's newest video, or the signature.
     */
    static String recommendReason(Call call, Store store, JSONObject u) {
        long mid = u.getLongValue("mid");
        if (call.mid() != 0 && store.has("follows", mid, call.mid())) {
            return "关注了你";
        }
        for (String followed : store.related("follows", call.mid())) {
            if (store.has("follows", followed, mid)) {
                return "你关注的" + store.require("users", "mid", followed).getString("uname") + "也关注了TA";
            }
        }
        List<JSONObject> works = store.filter("videos", v -> v.getLongValue("mid") == mid && v.getLongValue("topic_id") != 0);
        works.sort((a, b) -> Long.compare(b.getLongValue("pubtime"), a.getLongValue("pubtime")));
        JSONObject topic = works.isEmpty() ? null : store.find("topics", "id", works.get(0).getLongValue("topic_id"));
        if (topic != null) {
            return "常发#" + topic.getString("name") + "#的视频";
        }
        return u.getString("signature") == null ? "" : u.getString("signature");
    }

    private static Object followCards(Call call, Store store) {
        long viewer = call.requireMid();
        List<JSONObject> videos = followedVideos(store, viewer);
        int from = markOf(call);
        int to = Math.min(videos.size(), from + call.intParam("pagesize", 10));
        JSONArray cards = new JSONArray();
        if (to > from) {
            JSONArray list = new JSONArray();
            for (JSONObject v : videos.subList(from, to)) {
                list.add(HttpHandlers.video(call, v));
            }
            JSONObject card = new JSONObject(true);
            card.put("list", list);
            cards.add(card(1, card));
        }
        JSONArray users = usersToFollow(call, store);
        if (from == 0 && !users.isEmpty()) {
            JSONObject card = new JSONObject(true);
            card.put("title", "可能感兴趣的人");
            card.put("list", users);
            cards.add(card(3, card));
        }
        JSONObject page = new JSONObject(true);
        page.put("mark", String.valueOf(to));
        page.put("has_more", to < videos.size());
        page.put("list", cards);
        return page;
    }

    /** A card as BBQFollowPageBean.CardBean reads it: its type and its body as a JSON string. */
    private static JSONObject card(int type, JSONObject body) {
        JSONObject card = new JSONObject(true);
        card.put("card_type", type);
        card.put("card", body.toJSONString());
        return card;
    }
}
