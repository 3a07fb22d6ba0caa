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
            int at = offset(call.param("cursor_next", ""));
            for (JSONObject u : page(hits, call.param("cursor_next", ""))) {
                JSONObject user = HttpHandlers.user(call, u);
                user.put("uname_highlight", u.getString("uname"));
                user.put("cursor_value", String.valueOf(++at));
                JSONObject statistics = new JSONObject(true);
                for (String field : new String[]{"fan", "follow", "liked", "like", "follow_state"}) {
                    statistics.put(field, user.get(field));
                }
                user.put("user_statistics", statistics);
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
        // A video saved locally (action 1) or set as live wallpaper (action 2): each report is kept.
        server.post("/qing/video/info/collect", call -> {
            JSONObject video = store.require("videos", "svid", Long.parseLong(call.require("svid")));
            JSONObject report = new JSONObject(true);
            report.putAll(call.params());
            store.add("download_reports", null, report);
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
        // The web pages the app opens on the API host: the youth page (ParentalWebActivity) keeps
        // the account's teen mode, which the profile answers, and the report page (ReportActivity)
        // files a report. Each works through the JS bridge the app registers.
        server.get("/app/youth/", call -> page("青少年模式", YOUTH_PAGE));
        server.post("/app/youth/", call -> {
            JSONObject user = store.require("users", "mid", call.requireMid());
            user.put("teens_enable", call.intParam("teens_enable", 0) == 1 ? 1 : 0);
            return null;
        });
        server.get("/app/report/", call -> {
            StringBuilder reasons = new StringBuilder();
            for (Object reason : store.object("report").getJSONArray("reasons")) {
                reasons.append("<label><input type=\"radio\" name=\"reason\" value=\"").append(reason).append("\">")
                        .append(reason).append("</label><br>");
            }
            return page("举报", REPORT_PAGE.replace("{reasons}", reasons));
        });
        server.post("/app/report/", call -> {
            JSONObject report = new JSONObject(true);
            report.put("mid", call.requireMid());
            for (String field : new String[]{"type", "up_mid", "svid", "oid", "reason"}) {
                report.put(field, call.require(field));
            }
            report.put("ctime", System.currentTimeMillis() / 1000);
            return store.add("reports", "id", report);
        });
        // The dress page (PersonalDressActivity): the data's space backgrounds and pendants
        // ("dresses"); the page posts the pick (space_bg=bg_id or pendants=pendants_id), kept on
        // the user as the profile's dress, then closes for the space to load it.
        server.get("/app/dress/", call -> {
            StringBuilder items = new StringBuilder();
            for (String kind : new String[]{"space_bg", "pendants"}) {
                for (Object o : store.object("dresses").getJSONArray(kind)) {
                    JSONObject dress = (JSONObject) o;
                    items.append("<label><input type=\"radio\" name=\"dress\" value=\"").append(kind).append('=')
                            .append(dress.getIntValue(kind.equals("space_bg") ? "bg_id" : "pendants_id")).append("\"><img src=\"")
                            .append(call.absolute(dress.getString("img_url"))).append("\" width=\"48\">")
                            .append(dress.getString("name")).append("</label><br>");
                }
            }
            return page("个性装扮", DRESS_PAGE.replace("{items}", items));
        });
        server.post("/app/dress/", call -> {
            JSONObject user = store.require("users", "mid", call.requireMid());
            for (String kind : new String[]{"space_bg", "pendants"}) {
                if (call.param(kind) != null) {
                    JSONObject dress = dress(store, kind, call.param(kind));
                    if (dress == null) {
                        throw new BackendServer.ApiError(-404, "no such dress");
                    }
                    user.put("dress_" + kind, call.param(kind));
                }
            }
            return null;
        });
        // The capture screen's upload page: the signed-in user's archives (the cloud clip list's
        // /qing/video/bili/arcs); the one picked is posted (avid) and kept as an upload of the
        // user, then func.cloud-editor.sync opens the home.
        server.get("/cloud-editor/", call -> page("上传", CLOUD_EDITOR_PAGE));
        server.post("/cloud-editor/", call -> {
            long mid = call.requireMid();
            JSONObject video = store.require("videos", "avid", call.require("avid"));
            if (video.getLongValue("mid") != mid) {
                throw new BackendServer.ApiError(-404, "稿件不存在");
            }
            JSONObject upload = new JSONObject(true);
            upload.put("mid", mid);
            upload.put("title", video.getString("title"));
            upload.put("path", video.getString("url"));
            upload.put("ctime", System.currentTimeMillis() / 1000);
            return store.add("uploads", "svid", upload);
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
                banner.put("scheme", "qing://topic?topic_id=" + t.getLongValue("id"));
                banner.put("pic", call.absolute(t.getString("cover")));
                banners.add(banner);
            }
            bean.put("banner_list", banners);
        }
        return bean;
    }

    /**
     * The page's half of the app's JS bridge (app/common/WebViewBridgeHost): a call goes out as a
     * yy://__QUEUE_MESSAGE__/ link, its answer comes back through _handleMessageFromNative.
     * post() sends a form to the page's own path with the account's access_key.
     */
    private static final String BRIDGE = "var WebViewJavascriptBridge = {calls: {}, n: 0,\n"
            + " callHandler: function (name, data, done) { var id = 'cb_' + (++this.n); this.calls[id] = done;\n"
            + "  location.href = 'yy://__QUEUE_MESSAGE__/' + encodeURIComponent(JSON.stringify("
            + "[{handlerName: name, data: JSON.stringify(data || {}), callbackId: id}])); },\n"
            + " _handleMessageFromNative: function (json) { var m = JSON.parse(json), done = this.calls[m.responseId];\n"
            + "  delete this.calls[m.responseId]; if (done) done(JSON.parse(m.responseData)); }};\n"
            + "function call(name, data) { return new Promise(function (ok) { WebViewJavascriptBridge.callHandler(name, data, ok); }); }\n"
            + "function post(form) { return call('auth.getAccessToken').then(function (r) {\n"
            + "  form.access_key = r.data.token; return fetch(location.pathname, {method: 'POST',\n"
            + "  body: new URLSearchParams(form)}).then(function (res) { return res.json(); }); }); }\n";

    private static final String YOUTH_PAGE = "<p id=\"state\"></p><button id=\"toggle\"></button>\n<script>\n"
            + "var on = 0;\n"
            + "function show() { call('auth.getUserInfo').then(function (user) { on = user.teens_enable;\n"
            + "  document.getElementById('state').textContent = on ? '青少年模式已开启' : '青少年模式未开启';\n"
            + "  document.getElementById('toggle').textContent = on ? '关闭青少年模式' : '开启青少年模式'; }); }\n"
            + "document.getElementById('toggle').onclick = function () {\n"
            + "  post({teens_enable: on ? 0 : 1}).then(function (r) { if (r.code === 0) {\n"
            + "    call(on ? 'func.childrenOff' : 'func.childrenOn').then(show); } }); };\n"
            + "show();\n</script>";

    private static final String REPORT_PAGE = "<form id=\"report\">{reasons}<button>提交</button></form>\n<script>\n"
            + "document.getElementById('report').onsubmit = function (e) { e.preventDefault();\n"
            + "  var q = new URLSearchParams(location.search), reason = document.querySelector('input[name=reason]:checked');\n"
            + "  if (!reason) { return; }\n"
            + "  var form = {type: q.get('type'), up_mid: q.get('up_mid'), svid: q.get('svid'), oid: q.get('oid') || '0', reason: reason.value};\n"
            + "  post(form).then(function (r) { if (r.code === 0) { form.status = 1;\n"
            + "    call('func.report.success', form).then(function () { call('view.closeBrowser'); }); } }); };\n"
            + "</script>";

    private static final String DRESS_PAGE = "<form id=\"dress\">{items}<button>使用</button></form>\n<script>\n"
            + "document.getElementById('dress').onsubmit = function (e) { e.preventDefault();\n"
            + "  var pick = document.querySelector('input[name=dress]:checked'), form = {};\n"
            + "  if (!pick) { return; }\n"
            + "  form[pick.value.split('=')[0]] = pick.value.split('=')[1];\n"
            + "  post(form).then(function (r) { if (r.code === 0) { call('view.closeBrowser'); }\n"
            + "    else { call('view.toast', {msg: r.message}); } }); };\n"
            + "</script>";

    private static final String CLOUD_EDITOR_PAGE = "<div id=\"arcs\"></div>\n<script>\n"
            + "call('auth.getAccessToken').then(function (r) {\n"
            + "  return fetch('/qing/video/bili/arcs?access_key=' + r.data.token); }).then(function (res) { return res.json(); })\n"
            + "  .then(function (r) { (r.data ? r.data.arcs : []).forEach(function (arc) {\n"
            + "    var b = document.createElement('button'); b.textContent = arc.title;\n"
            + "    b.onclick = function () { post({avid: arc.avid}).then(function (r) {\n"
            + "      if (r.code === 0) { call('func.cloud-editor.sync'); } }); };\n"
            + "    document.getElementById('arcs').appendChild(b); }); });\n"
            + "</script>";

    /** The dress of a kind (space_bg, pendants) with that id, or null. */
    static JSONObject dress(Store store, String kind, Object id) {
        for (Object o : store.object("dresses").getJSONArray(kind)) {
            if (((JSONObject) o).getString(kind.equals("space_bg") ? "bg_id" : "pendants_id").equals(String.valueOf(id))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static Call.Raw page(String title, String body) throws java.io.UnsupportedEncodingException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"><script>\n" + BRIDGE + "</script></head>"
                + "<body>\n" + body + "\n</body></html>";
        return new Call.Raw("text/html; charset=utf-8", html.getBytes("UTF-8"));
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
