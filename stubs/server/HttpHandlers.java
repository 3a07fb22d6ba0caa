/*
 * Part of the backend stand-in (see BackendServer): the endpoints the app's start and home feed
 * call (splash material, setting, the feed and its play urls and counts, likes, switches, push
 * config, the user centre, the module list) and the media files of the data. The builders video,
 * user and play give the JSON the app's beans read, for other parts' handlers too.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

final class HttpHandlers {
    private HttpHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();

        server.get("/bbq/app-bbq/splash/material/show", call -> {
            for (JSONObject material : store.list("splash_materials")) {
                if (material.getBooleanValue("show")) {
                    JSONObject ad = new JSONObject(true);
                    ad.put("material_id", material.getLongValue("material_id"));
                    ad.put("scheme", material.getString("scheme"));
                    return ad;
                }
            }
            return null;
        });
        server.get("/bbq/app-bbq/splash/material/list", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject material : store.list("splash_materials")) {
                JSONObject item = new JSONObject(true);
                item.put("material_id", material.getLongValue("material_id"));
                item.put("img_url", call.absolute(material.getString("img_url")));
                list.add(item);
            }
            return list;
        });
        server.get("/bbq/app-bbq/setting", call -> {
            JSONObject setting = store.object("setting").clone();
            setting.put("cs_h5_url", call.absolute(setting.getString("cs_h5_url")));
            return setting;
        });
        server.get("/traffic/matchall", call -> store.object("switches"));
        server.get("/traffic/match", call -> {
            long sceneId = Long.parseLong(call.require("exp_id"));
            for (Object scene : store.object("switches").getJSONArray("exp_subsets")) {
                if (((JSONObject) scene).getLongValue("exp_id") == sceneId) {
                    return scene;
                }
            }
            throw new BackendServer.ApiError(-404, "no scene " + sceneId);
        });

        // The home feed: each call gives the viewer the next page of the videos, round and round;
        // teens_enable=1 keeps only the videos marked for teens. Interactive videos (sv_type 1) are
        // left out: the home's player refuses them (PagePlayerView.checkBean).
        server.get("/bbq/app-bbq/sv/list", call -> {
            int size = call.intParam("pagesize", 4);
            boolean teens = call.intParam("teens_enable", 0) == 1;
            List<JSONObject> videos = store.filter("videos", v -> v.getIntValue("sv_type") != 1 && (!teens || v.getBooleanValue("teens")));
            JSONArray page = new JSONArray();
            if (videos.isEmpty()) {
                return page;
            }
            String viewer = call.mid() != 0 ? String.valueOf(call.mid()) : call.param("buvid", "guest");
            int start;
            synchronized (store) {
                JSONObject positions = store.object("feed_positions");
                start = positions.getIntValue(viewer);
                positions.put(viewer, start + Math.min(size, videos.size()));
            }
            for (int i = 0; i < Math.min(size, videos.size()); i++) {
                JSONObject video = video(call, videos.get((start + i) % videos.size()));
                video.put("cursor_value", String.valueOf(start + i + 1));
                page.add(video);
            }
            return page;
        });
        server.get("/bbq/app-bbq/sv/detail", call -> {
            JSONObject video = store.require("videos", "svid", call.require("svid"));
            return new JSONArray(Arrays.<Object>asList(video(call, video)));
        });
        server.get("/bbq/app-bbq/sv/playlist", call -> {
            JSONArray list = new JSONArray();
            for (String cid : call.require("cids").split(",")) {
                JSONObject video = store.find("videos", "cid", cid.trim());
                if (video != null) {
                    list.add(play(call, video));
                }
            }
            return list;
        });
        server.get("/bbq/app-bbq/sv/stat", call -> {
            JSONArray list = new JSONArray();
            for (String svid : call.require("svid").split(",")) {
                JSONObject video = store.find("videos", "svid", svid.trim());
                if (video != null) {
                    list.add(stat(call, video));
                }
            }
            return list;
        });
        server.post("/bbq/app-bbq/user/like/add", call -> like(call, true));
        server.post("/bbq/app-bbq/user/like/cancel", call -> like(call, false));

        // The data's push_config is each user's start; a user's switches ("push_settings", by mid:
        // 0 for a guest) go over it.
        server.get("/bbq/app-bbq/push/config", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject item : store.list("push_config")) {
                list.add(pushSetting(store, call.mid(), item));
            }
            JSONObject config = new JSONObject(true);
            config.put("push_config", list);
            return config;
        });
        server.post("/bbq/app-bbq/push/config/update", call -> {
            synchronized (store) {
                JSONObject item = pushSetting(store, call.mid(), store.require("push_config", "notice_type", call.require("notice_type")));
                item.put("allow_push", Boolean.parseBoolean(call.require("allow_push")));
                if (!store.list("push_settings").contains(item)) {
                    store.add("push_settings", null, item);
                }
                return item;
            }
        });
        server.post("/bbq/app-bbq/push/register", call -> {
            JSONObject token = new JSONObject(true);
            token.putAll(call.params());
            token.put("mid", call.mid());
            store.add("push_tokens", null, token);
            return null;
        });

        // The users a space recommends (after a follow): those the space's user follows, but not
        // the space's user nor the viewer.
        server.get("/qing/feed/user/user_center", call -> {
            long up = store.require("users", "mid", call.require("up_mid")).getLongValue("mid");
            JSONArray list = new JSONArray();
            for (String mid : store.related("follows", up)) {
                JSONObject u = store.find("users", "mid", mid);
                if (u != null && u.getLongValue("mid") != up && u.getLongValue("mid") != call.mid()) {
                    JSONObject user = user(call, u);
                    user.put("rcmd_reason", PlayerFeedHandlers.recommendReason(call, store, u));
                    list.add(user);
                }
            }
            JSONObject center = new JSONObject(true);
            center.put("list", list);
            return center;
        });

        server.post("/x/resource/module/list", call -> {
            String pool = call.param("pool_name", call.param("pool"));
            JSONArray pools = new JSONArray();
            for (JSONObject entry : store.list("modules")) {
                if (pool == null || pool.isEmpty() || pool.equals(entry.getString("name"))) {
                    pools.add(entry);
                }
            }
            return pools;
        });

        server.any("/media/", HttpHandlers::media);
    }

    /** A feed item (the app's BBQVideoUrlBean.VideoData) as the viewer of the call sees it. */
    static JSONObject video(Call call, JSONObject v) {
        Store store = call.server.store();
        JSONObject video = stat(call, v);
        video.put("sv_type", v.getIntValue("sv_type"));
        video.put("avid", v.getLongValue("avid"));
        video.put("cid", v.getLongValue("cid"));
        video.put("title", v.getString("title"));
        video.put("content", v.getString("content"));
        video.put("pubtime", v.getLongValue("pubtime"));
        video.put("cover_url", call.absolute(v.getString("cover")));
        video.put("cover_width", v.getIntValue("width"));
        video.put("cover_height", v.getIntValue("height"));
        video.put("home_img_url", call.absolute(v.getString("cover")));
        video.put("home_img_width", v.getIntValue("width"));
        video.put("home_img_height", v.getIntValue("height"));
        video.put("query_id", "q" + v.getLongValue("svid"));
        video.put("play", play(call, v));
        JSONObject owner = store.find("users", "mid", v.getLongValue("mid"));
        if (owner != null) {
            video.put("user_info", user(call, owner));
        }
        JSONObject topic = store.find("topics", "id", v.getLongValue("topic_id"));
        if (topic != null) {
            video.put("toast", topic.getString("name"));
            video.put("topic_description", topic.getString("description"));
        }
        // The props the video was shot with (each prop lists its svids), and the topics that its
        // title names as the publish page writes them ("#name" up to a space, '#' or the end), as
        // the clickable ranges of the title (the string "extension").
        JSONArray props = new JSONArray();
        for (JSONObject p : store.filter("props", p -> p.getJSONArray("svids") != null
                && p.getJSONArray("svids").toJavaList(String.class).contains(v.getString("svid")))) {
            JSONObject prop = new JSONObject(true);
            prop.put("id", p.getLongValue("id"));
            prop.put("name", p.getString("name"));
            prop.put("cover", call.absolute(p.getString("cover")));
            props.add(prop);
        }
        video.put("m_prop_info", props);
        JSONArray extras = new JSONArray();
        for (JSONObject t : store.list("topics")) {
            String title = v.getString("title") + " ";
            int start = title.indexOf("#" + t.getString("name"));
            int end = start + t.getString("name").length() + 1;
            if (start >= 0 && (title.charAt(end) == ' ' || title.charAt(end) == '#')) {
                JSONObject extra = new JSONObject(true);
                extra.put("id", t.getIntValue("id"));
                extra.put("type", 1);
                extra.put("name", t.getString("name"));
                extra.put("start", start);
                extra.put("end", end);
                extra.put("scheme", "qing://topic?topic_id=" + t.getLongValue("id"));
                extras.add(extra);
            }
        }
        if (!extras.isEmpty()) {
            JSONObject extension = new JSONObject(true);
            extension.put("title_extra", extras);
            video.put("extension", extension.toJSONString());
        }
        JSONObject music = store.find("music", "muid", v.getLongValue("muid"));
        if (music != null) {
            JSONObject info = new JSONObject(true);
            info.put("muid", music.getLongValue("muid"));
            info.put("name", music.getString("name"));
            info.put("author_id", music.getLongValue("author_id"));
            info.put("cover", call.absolute(music.getString("cover")));
            info.put("singer", music.getString("singer"));
            info.put("duration", music.getLongValue("duration"));
            video.put("music_info", info);
        }
        return video;
    }

    /** The counts of a video and what the viewer did to it (BBQVideoInteractiveInfoBean). */
    static JSONObject stat(Call call, JSONObject v) {
        Store store = call.server.store();
        long mid = call.mid();
        JSONObject stat = new JSONObject(true);
        stat.put("svid", v.getLongValue("svid"));
        for (String field : new String[]{"view", "subtitles", "like", "share", "reply", "report"}) {
            stat.put(field, v.getIntValue(field));
        }
        stat.put("is_like", store.has("likes", mid, v.getLongValue("svid")));
        stat.put("is_favorite", store.has("favorites", mid, v.getLongValue("svid")));
        stat.put("follow_state", followState(store, mid, v.getLongValue("mid")));
        return stat;
    }

    /** The play info of a video (BBQVideoUrlBean.VideoUrlBean) at the asked quality. */
    static JSONObject play(Call call, JSONObject v) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject file = new JSONObject(true);
        file.put("filesize", v.getLongValue("filesize"));
        file.put("timelength", v.getLongValue("duration"));
        file.put("url", call.absolute(v.getString("url")));
        file.put("url_bc", call.absolute(v.getString("url")));
        JSONObject play = new JSONObject(true);
        play.put("svid", v.getLongValue("svid"));
        play.put("expire_time", now + 3600);
        play.put("current_time", now);
        // The app reads one file per supported quality (the same file here).
        JSONArray files = new JSONArray();
        for (int i = 0; i < 3; i++) {
            files.add(new JSONObject(file));
        }
        play.put("file_info", files);
        play.put("quality", call.intParam("qn", 32));
        play.put("support_quality", new JSONArray(Arrays.<Object>asList(16, 32, 64)));
        play.put("seek_bar", 1);
        return play;
    }

    /** A user with counts and the relation to the viewer (UserInfo / UserBean). */
    static JSONObject user(Call call, JSONObject u) {
        Store store = call.server.store();
        long mid = u.getLongValue("mid");
        JSONObject user = new JSONObject(true);
        for (String field : new String[]{"mid", "uname", "sex", "birthday", "signature", "level"}) {
            user.put(field, u.get(field));
        }
        user.put("face", call.absolute(u.getString("face")));
        user.put("follow_state", followState(store, call.mid(), mid));
        int liked = 0;
        for (JSONObject video : store.filter("videos", v -> v.getLongValue("mid") == mid)) {
            liked += video.getIntValue("like");
        }
        user.put("sv", store.filter("videos", v -> v.getLongValue("mid") == mid).size());
        user.put("like", store.related("likes", mid).size());
        user.put("liked", liked);
        user.put("follow", store.related("follows", mid).size());
        int fans = 0;
        for (JSONObject other : store.list("users")) {
            if (store.has("follows", other.getLongValue("mid"), mid)) {
                fans++;
            }
        }
        user.put("fan", fans);
        return user;
    }

    /** The user's own switch of a push_config item (a copy of the item until the user sets it). */
    private static JSONObject pushSetting(Store store, long mid, JSONObject item) {
        for (JSONObject own : store.filter("push_settings", p -> p.getLongValue("mid") == mid)) {
            if (own.getIntValue("notice_type") == item.getIntValue("notice_type")) {
                return own;
            }
        }
        JSONObject copy = new JSONObject(true);
        copy.putAll(item);
        copy.put("mid", mid);
        return copy;
    }

    /** Bit 1: the viewer follows the user; bit 2: the user follows the viewer. */
    static int followState(Store store, long viewer, long mid) {
        if (viewer == 0 || viewer == mid) {
            return 0;
        }
        return (store.has("follows", viewer, mid) ? 1 : 0) | (store.has("follows", mid, viewer) ? 2 : 0);
    }

    private static Object like(Call call, boolean on) {
        long mid = call.requireMid();
        Store store = call.server.store();
        synchronized (store) {
            JSONObject video = store.require("videos", "svid", call.require("svid"));
            if (store.set("likes", mid, video.getLongValue("svid"), on)) {
                store.bump(video, "like", on ? 1 : -1);
            }
            return stat(call, video);
        }
    }

    /** Files under stubs/server/media when there; else a solid PNG for pictures (its colour from the name). */
    private static Object media(Call call) throws IOException {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        File file = new File("stubs/server/media", name);
        if (file.isFile()) {
            return new Call.Raw(Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Call.Raw("image/png", out.toByteArray());
        }
        if (name.endsWith(".html")) {
            return new Call.Raw("text/html; charset=utf-8", ("<html><body>" + name + "</body></html>").getBytes("UTF-8"));
        }
        return new Call.Raw(404, "text/plain; charset=utf-8", ("no media " + name).getBytes("UTF-8"));
    }
}
