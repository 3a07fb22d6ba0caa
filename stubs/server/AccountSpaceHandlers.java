/*
 * Part of the backend stand-in (see BackendServer): the passport (a plain sign-in stand-in: SMS
 * codes it makes and keeps, an RSA key for the password login, tickets and access tokens it
 * issues), the signed-in user's profile and its edits, the user space (works, likes, fans,
 * follows, blacklist), the notification centre (derived from the follows, likes and comments of
 * the data) and the recommended users of the new-user page.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

/**
 * Registers the passport, profile, space, relation and notification endpoints on the
 * BackendServer, all of them reading and writing its one Store. The sign-in paths go through an
 * SMS code, then login/rapid or reg/rapid and a ticket that access_token turns into a session, or
 * through getKey and the v3 login, with a captcha page when one is due. Every path ends in
 * session(), which puts the token on the user record, where byKey and requireMid later find it.
 * Notices are rebuilt from comments, likes and follows on each request, so read and deleted marks
 * are kept as separate sets by notice id.
 */
final class AccountSpaceHandlers {
    /** Seconds an access token lives; a refresh is due in its last week. */
    static final long TOKEN_LIFE = 30L * 24 * 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountSpaceHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        KeyPair rsa = rsaKeys();
        // The key pair and this hash are made once per server start, so a password encrypted with
        // an earlier run's key or hash fails to decrypt after a restart.
        String salt = Long.toHexString(RANDOM.nextLong());
        store.list("sms_codes");
        store.list("tickets");
        for (JSONObject user : store.list("users")) {
            // A seeded user without a password gets "pw" followed by its mid (mid 42 signs in with
            // pw42), the same form reg/rapid gives a new account.
            if (!user.containsKey("password")) {
                user.put("password", "pw" + user.getLongValue("mid"));
            }
        }

        // ---- passport ----
        server.post("/api/sms/general/send", call -> {
            String tel = call.require("tel");
            JSONObject sent = store.find("sms_codes", "tel", tel);
            long now = System.currentTimeMillis() / 1000;
            // A second code for the same number within a minute needs the code of the captcha image.
            if (sent != null && now - sent.getLongValue("time") < 60) {
                if (empty(call.param("captcha"))) {
                    throw new BackendServer.ApiError(2400, "请输入图形验证码");
                }
                JSONObject image = store.find("captcha_images", "key", call.param("key", ""));
                store.remove("captcha_images", "key", call.param("key", ""));
                if (image == null || !image.getString("code").equalsIgnoreCase(call.param("captcha"))) {
                    throw new BackendServer.ApiError(2403, "图形验证码错误");
                }
            }
            if (sent == null) {
                sent = store.add("sms_codes", null, new JSONObject(true));
                sent.put("tel", tel);
            }
            sent.put("code", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
            sent.put("time", now);
            // The app toasts the answer's message: a sent code has none.
            return new Call.Raw("application/json; charset=utf-8", BackendServer.envelope(0, "", null).getBytes("UTF-8"));
        });
        server.get("/web/captcha/img", call -> {
            JSONObject image = store.find("captcha_images", "key", call.require("key"));
            if (image == null) {
                image = store.add("captcha_images", null, new JSONObject(true));
                image.put("key", call.require("key"));
            }
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append("23456789abcdefghjkmnpqrstuvwxyz".charAt(RANDOM.nextInt(31)));
            }
            image.put("code", code.toString());
            return new Call.Raw("image/png", captchaImage(code.toString()));
        });
        server.post("/api/login/rapid", call -> {
            // A new number keeps its code for the registration that follows.
            String tel = checkSms(store, call, store.find("users", "tel", call.require("tel")) != null);
            JSONObject user = store.find("users", "tel", tel);
            JSONObject result = new JSONObject(true);
            result.put("is_new", user == null);
            if (user != null) {
                result.putAll(session(call, user));
            }
            return result;
        });
        server.post("/api/reg/rapid", call -> {
            String tel = checkSms(store, call, true);
            JSONObject user = store.find("users", "tel", tel);
            if (user == null) {
                user = new JSONObject(true);
                user.put("uname", "用户" + tel.substring(Math.max(0, tel.length() - 4)));
                user.put("face", "/media/face-new.png");
                user.put("sex", 0);
                user.put("signature", "");
                user.put("level", 1);
                user.put("tel", tel);
                // A new account's name and face are the ones given to it, until the user sets them.
                user.put("uname_updated", false);
                user.put("face_updated", false);
                user = store.add("users", "mid", user);
                user.put("password", "pw" + user.getLongValue("mid"));
            }
            JSONObject ticket = store.add("tickets", null, new JSONObject(true));
            ticket.put("ticket", token("tk"));
            ticket.put("mid", user.getLongValue("mid"));
            JSONObject result = new JSONObject(true);
            result.put("ticket", ticket.getString("ticket"));
            return result;
        });
        server.get("/api/v2/oauth2/access_token", call -> {
            JSONObject ticket = store.find("tickets", "ticket", call.require("code"));
            if (ticket == null) {
                throw new BackendServer.ApiError(-2, "ticket invalid");
            }
            store.remove("tickets", "ticket", ticket.getString("ticket"));
            return session(call, store.require("users", "mid", ticket.getLongValue("mid")));
        });
        server.post("/api/oauth2/getKey", call -> {
            JSONObject key = new JSONObject(true);
            key.put("hash", salt);
            key.put("key", "-----BEGIN PUBLIC KEY-----\n"
                    + Base64.getMimeEncoder().encodeToString(rsa.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----\n");
            return key;
        });
        server.post("/api/v3/oauth2/login", call -> {
            String name = call.require("username");
            String password = decrypt(rsa, call.require("password"));
            // The decrypted text must start with this run's hash; only the rest is compared with
            // the stored password.
            if (password == null || !password.startsWith(salt)) {
                throw new BackendServer.ApiError(-400, "密码无法解密");
            }
            password = password.substring(salt.length());
            JSONObject user = store.find("users", "tel", name);
            if (user == null) {
                user = store.find("users", "uname", name);
            }
            if (user == null || !user.getString("password").equals(password)) {
                if (user != null) {
                    user.put("captcha_due", true); // the next sign-in of this account passes the captcha page first
                }
                throw new BackendServer.ApiError(-629, "账号或者密码错误");
            }
            // Only the validate that the captcha page gave for the user's current challenge passes.
            JSONObject captcha = store.find("captchas", "challenge", user.getString("captcha_challenge"));
            // After a wrong password sets captcha_due, even the right password gets a captcha URL
            // until the validate and challenge from POST /captcha/ match the stored captcha; a
            // mismatch replaces the challenge with a new one.
            if (user.getBooleanValue("captcha_due") && (captcha == null || captcha.getString("validate") == null
                    || !captcha.getString("validate").equals(call.param("validate"))
                    || !captcha.getString("challenge").equals(call.param("challenge")))) {
                store.remove("captchas", "challenge", user.getString("captcha_challenge"));
                captcha = store.add("captchas", null, new JSONObject(true));
                captcha.put("challenge", token("ch"));
                captcha.put("a", 1 + RANDOM.nextInt(9));
                captcha.put("b", 1 + RANDOM.nextInt(9));
                user.put("captcha_challenge", captcha.getString("challenge"));
                JSONObject verify = new JSONObject(true);
                verify.put("url", call.absolute("/captcha/?challenge=" + captcha.getString("challenge")));
                return verify;
            }
            store.remove("captchas", "challenge", user.getString("captcha_challenge"));
            user.remove("captcha_due");
            user.remove("captcha_challenge");
            JSONObject result = session(call, user);
            result.put("status", 0);
            return result;
        });
        // The captcha page of the password sign-in: the sum it asks for gives the validate of its
        // challenge, which the page hands to the app's "secure" bridge with the challenge and seccode.
        server.get("/captcha/", call -> {
            JSONObject captcha = store.require("captchas", "challenge", call.require("challenge"));
            return SearchWebShareHandlers.page("安全验证", CAPTCHA_PAGE.replace("{a}", captcha.getString("a"))
                    .replace("{b}", captcha.getString("b")));
        });
        server.post("/captcha/", call -> {
            JSONObject captcha = store.require("captchas", "challenge", call.require("challenge"));
            // For a=3 and b=5 only the answer 8 passes; a missing answer counts as -1 and fails.
            if (captcha.getIntValue("a") + captcha.getIntValue("b") != call.intParam("answer", -1)) {
                throw new BackendServer.ApiError(-105, "验证失败，请重试");
            }
            captcha.put("validate", token("vd"));
            JSONObject result = new JSONObject(true);
            result.put("validate", captcha.getString("validate"));
            return result;
        });
        server.post("/x/passport-quick-login/login", call -> {
            // The carrier SDK stand-ins hand over the line number as their gateway token.
            String tel = call.require("token");
            JSONObject user = store.find("users", "tel", tel);
            if (user == null) {
                throw new BackendServer.ApiError(-400, "该手机号未注册");
            }
            return session(call, user);
        });
        server.get("/x/passport-login/oauth2/info", call -> {
            JSONObject user = byKey(store, call.require("access_key"));
            JSONObject info = new JSONObject(true);
            info.put("mid", user.getLongValue("mid"));
            info.put("access_token", user.getString("access_key"));
            // Once the token's expiry has passed, expires_in stays at 0 instead of going negative.
            info.put("expires_in", Math.max(0, user.getLongValue("expires") - System.currentTimeMillis() / 1000));
            info.put("refresh_token", user.getString("refresh_token"));
            return info;
        });
        server.post("/x/passport-login/oauth2/refresh_token", call -> {
            JSONObject user = store.find("users", "refresh_token", call.require("refresh_token"));
            if (user == null) {
                throw new BackendServer.ApiError(-101, "refresh token invalid");
            }
            user.put("access_key", token("ak"));
            user.put("refresh_token", token("rt"));
            return session(call, user);
        });
        server.post("/x/passport-login/type", call -> {
            JSONObject quick = new JSONObject(true);
            quick.put("rank", 1);
            quick.put("mobile", true);
            quick.put("unicom", true);
            quick.put("telecom", true);
            JSONObject login = new JSONObject(true);
            login.put("quick", quick);
            login.put("sms", rank(2));
            login.put("pwd", rank(3));
            JSONObject reg = new JSONObject(true);
            reg.put("quick", quick);
            JSONObject type = new JSONObject(true);
            type.put("login", login);
            type.put("reg", reg);
            return type;
        });
        server.get("/api/member/countryList", call -> {
            JSONObject list = new JSONObject(true);
            list.put("common", new JSONArray(Arrays.<Object>asList(country(1, 86, "中国大陆"), country(2, 852, "中国香港"),
                    country(3, 853, "中国澳门"), country(4, 886, "中国台湾"))));
            list.put("others", new JSONArray(Arrays.<Object>asList(country(5, 1, "美国"), country(6, 81, "日本"),
                    country(7, 82, "韩国"), country(8, 44, "英国"))));
            return list;
        });
        server.get("/qing/user/auth/login", call -> profile(call, byKey(store, call.require("access_key"))));
        server.post("/qing/user/auth/logout", call -> {
            // The app sends no key here; when one comes, that token stops working.
            JSONObject user = store.find("users", "mid", call.mid());
            if (user != null) {
                user.put("access_key", token("ak"));
                user.put("refresh_token", token("rt"));
            }
            return null;
        });

        // ---- profile ----
        server.get("/bbq/app-bbq/space/user/profile", call -> {
            long mid = spaceUser(call);
            JSONObject profile = profile(call, store.require("users", "mid", mid));
            JSONObject user = HttpHandlers.user(call, store.require("users", "mid", mid));
            profile.putAll(user);
            profile.put("user_base", profile(call, store.require("users", "mid", mid)));
            profile.put("user_info", user);
            JSONObject dress = new JSONObject(true); // as the dress page set it
            for (String kind : new String[]{"space_bg", "pendants"}) {
                JSONObject picked = SearchWebShareHandlers.dress(store, kind, store.require("users", "mid", mid).get("dress_" + kind));
                if (picked != null) {
                    JSONObject shown = picked.clone();
                    shown.put("img_url", call.absolute(picked.getString("img_url")));
                    dress.put(kind, shown);
                }
            }
            profile.put("dress", dress);
            profile.put("trans_total", store.filter("uploads", u -> u.getLongValue("mid") == mid && uploadStatus(u) != 1).size());
            return profile;
        });
        for (String field : new String[]{"uname", "sex", "birthday", "region", "face", "signature"}) {
            String path = "/bbq/app-bbq/user/" + ("signature".equals(field) ? "signature" : field) + "/update";
            server.post(path, call -> {
                JSONObject user = store.require("users", "mid", call.requireMid());
                String value = call.require(field);
                // Keeping one's own current name passes, while a name held by another user fails
                // with 40061.
                if ("uname".equals(field) && store.find("users", "uname", value) != null && !value.equals(user.getString("uname"))) {
                    throw new BackendServer.ApiError(40061, "昵称已存在");
                }
                user.put(field, value);
                if ("uname".equals(field) || "face".equals(field)) {
                    user.put(field + "_updated", true);
                }
                return null;
            });
        }
        server.post("/bbq/app-bbq/user/base/edit", call -> {
            JSONObject user = store.require("users", "mid", call.requireMid());
            for (String field : new String[]{"uname", "sex", "birthday", "region", "face", "signature"}) {
                if (call.param(field) != null) {
                    user.put(field, call.param(field));
                    if ("uname".equals(field) || "face".equals(field)) {
                        user.put(field + "_updated", true);
                    }
                }
            }
            return null;
        });
        server.get("/qing/user/guide/page", call -> guide(call, store.require("users", "mid", call.requireMid())));
        server.get("/qing/user/guide/random/identity", call -> {
            // A new name that no user has, with the face the page sends (its URL in Base64).
            JSONObject guide = guide(call, store.require("users", "mid", call.requireMid()));
            String name;
            do {
                // Names run from 用户10000000 to 用户99999999 and are drawn again until no user has
                // one.
                name = "用户" + (10000000 + RANDOM.nextInt(90000000));
            } while (store.find("users", "uname", name) != null);
            guide.put("uname", name);
            if (!empty(call.param("face"))) {
                guide.put("face", new String(Base64.getMimeDecoder().decode(call.param("face")), java.nio.charset.StandardCharsets.UTF_8).trim());
            }
            return guide;
        });
        server.post("/qing/user/guide/identity/submit", call -> {
            JSONObject user = store.require("users", "mid", call.requireMid());
            user.put("uname", call.require("uname"));
            user.put("uname_updated", true);
            if (!empty(call.param("face"))) {
                // The page sends the face's URL in Base64.
                user.put("face", new String(Base64.getMimeDecoder().decode(call.param("face")), java.nio.charset.StandardCharsets.UTF_8).trim());
                user.put("face_updated", true);
            }
            return null;
        });

        // ---- drafts: the signed-in user's recorded uploads, with their publish state ----
        server.get("/qing/creator/publist/list", call -> {
            long mid = call.requireMid();
            JSONArray list = new JSONArray();
            for (JSONObject upload : store.filter("uploads", u -> u.getLongValue("mid") == mid)) {
                JSONObject draft = new JSONObject(true);
                draft.put("svid", upload.getLongValue("svid"));
                draft.put("title", upload.getString("title"));
                draft.put("mid", mid);
                draft.put("upload_status", uploadStatus(upload));
                draft.put("ctime", upload.getLongValue("ctime"));
                list.add(draft);
            }
            JSONObject data = new JSONObject(true);
            data.put("pub_list", list);
            return data;
        });
        // The publish state of the signed-in user's uploads that the app names (svids, comma-separated).
        server.get("/qing/creator/publist/query", call -> {
            long mid = call.requireMid();
            List<String> svids = Arrays.asList(call.require("svid").split(","));
            JSONArray list = new JSONArray();
            for (JSONObject upload : store.filter("uploads", u -> u.getLongValue("mid") == mid && svids.contains(u.getString("svid")))) {
                JSONObject item = new JSONObject(true);
                item.put("svid", upload.getLongValue("svid"));
                item.put("upload_status", uploadStatus(upload));
                list.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("xcode_sv_list", list);
            return data;
        });

        // ---- space and relations ----
        server.get("/bbq/app-bbq/space/sv/list", call -> {
            long mid = spaceUser(call);
            return page(call, store.filter("videos", v -> v.getLongValue("mid") == mid), v -> HttpHandlers.video(call, v));
        });
        server.get("/bbq/app-bbq/user/like/list", call -> {
            long mid = spaceUser(call);
            List<JSONObject> liked = new ArrayList<>();
            for (String svid : store.related("likes", mid)) {
                JSONObject video = store.find("videos", "svid", Long.parseLong(svid));
                if (video != null) {
                    liked.add(video);
                }
            }
            return page(call, liked, v -> HttpHandlers.video(call, v));
        });
        server.get("/bbq/app-bbq/user/follow/list", call -> users(call, store.related("follows", call.longParam("up_mid", call.mid()))));
        server.get("/bbq/app-bbq/user/fan/list", call -> {
            long mid = call.longParam("up_mid", call.mid());
            List<String> fans = new ArrayList<>();
            for (JSONObject user : store.list("users")) {
                if (store.has("follows", user.getLongValue("mid"), mid)) {
                    fans.add(user.getString("mid"));
                }
            }
            return users(call, fans);
        });
        server.get("/bbq/app-bbq/user/black/list", call -> users(call, store.related("blacks", call.requireMid())));
        // The users the signed-in user follows on the other site (the data's "bilibili_follows").
        server.get("/qing/user/relation/bilibili/list", call -> users(call, store.related("bilibili_follows", call.requireMid())));
        server.get("/qing/feed/user/new_user", call -> {
            long mid = call.mid();
            List<Object> list = new ArrayList<>();
            for (JSONObject user : store.list("users")) {
                if (user.getLongValue("mid") != mid && !store.has("follows", mid, user.getLongValue("mid"))) {
                    JSONObject item = HttpHandlers.user(call, user);
                    item.put("rcmd_reason", PlayerFeedHandlers.recommendReason(call, store, user));
                    list.add(item);
                }
            }
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return result;
        });
        server.post("/qing/user/follow/batch", call -> {
            long mid = call.requireMid();
            for (String up : call.require("up_mids").split(",")) {
                if (!up.trim().isEmpty()) {
                    store.set("follows", mid, Long.parseLong(up.trim()), true);
                }
            }
            return null;
        });
        // Follow back (a fan notice's button): answers the new follow state.
        server.post("/qing/user/follow/bilibili/add", call -> {
            long mid = call.requireMid();
            long up = store.require("users", "mid", call.require("up_mid")).getLongValue("mid");
            store.set("follows", mid, up, true);
            JSONObject result = new JSONObject(true);
            result.put("follow_state", HttpHandlers.followState(store, mid, up));
            return result;
        });
        server.get("/bbq/app-bbq/notice/center/num", call -> {
            JSONObject num = new JSONObject(true);
            num.put("red_dot", unread(call, 0));
            return num;
        });

        // ---- notification centre ----
        server.get("/bbq/app-bbq/notice/center/overview", call -> {
            call.requireMid();
            JSONArray tabs = new JSONArray();
            String[] names = {"点赞", "评论", "粉丝", "通知"}; // by notice type, as the data's push_config and the app's empty states
            for (int type : new int[] {2, 1, 3, 4}) { // 评论 first
                JSONObject tab = new JSONObject(true);
                tab.put("notice_type", type);
                tab.put("show_type", type);
                tab.put("unread_num", unread(call, type));
                // names[type - 1] gives type 1 点赞, type 2 评论, type 3 粉丝 and type 4 通知, the same
                // numbering that notices() uses.
                tab.put("name", names[type - 1]);
                tabs.add(tab);
            }
            JSONObject overview = new JSONObject(true);
            overview.put("notices", tabs);
            return overview;
        });
        server.get("/bbq/app-bbq/notice/center/list", call -> {
            List<JSONObject> all = notices(call, call.intParam("notice_type", 1));
            // cursor_next is an offset into the full list: from 10 this gives items 11 to 20, with
            // cursor_value "11" to "20", and marks each of them read.
            int from = empty(call.param("cursor_next")) ? 0 : Integer.parseInt(call.param("cursor_next"));
            List<JSONObject> page = Store.slice(all, from, 10);
            for (int i = 0; i < page.size(); i++) {
                page.get(i).put("cursor_value", String.valueOf(from + i + 1));
                store.set("notices_read", call.mid(), page.get(i).getLongValue("id"), true); // a notice shown is read
            }
            JSONObject list = new JSONObject(true);
            list.put("has_more", from + page.size() < all.size());
            list.put("list", page);
            return list;
        });
        server.post("/bbq/app-bbq/notice/center/del", call -> {
            long mid = call.requireMid();
            store.set("notices_deleted", mid, Long.parseLong(call.require("notice_id")), true);
            return null;
        });
    }

    private static final String CAPTCHA_PAGE = "<form id=\"captcha\"><p>请计算 {a} + {b} = ?</p>"
            + "<input name=\"answer\" type=\"number\"><button>验证</button><p id=\"error\"></p></form>\n<script>\n"
            + "document.getElementById('captcha').onsubmit = function (e) { e.preventDefault();\n"
            + "  var challenge = new URLSearchParams(location.search).get('challenge');\n"
            + "  fetch(location.pathname, {method: 'POST', body: new URLSearchParams({challenge: challenge,\n"
            + "    answer: this.answer.value})}).then(function (res) { return res.json(); }).then(function (r) {\n"
            + "    if (r.code !== 0) { document.getElementById('error').textContent = r.message; return; }\n"
            + "    biliInject.invoke('secure.captcha', JSON.stringify({challenge: challenge, validate: r.data.validate,\n"
            + "      seccode: r.data.validate + '|jordan'})); }); };\n"
            + "</script>";

    /** A PNG of the code of a picture captcha: the code drawn over a few lines. */
    private static byte[] captchaImage(String code) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new java.awt.Color(0x99BBDD));
        for (int i = 0; i < 4; i++) {
            g.drawLine(0, RANDOM.nextInt(48), 120, RANDOM.nextInt(48));
        }
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 30));
        g.setColor(new java.awt.Color(0x223366));
        for (int i = 0; i < code.length(); i++) {
            g.drawString(String.valueOf(code.charAt(i)), 12 + i * 26, 34 + RANDOM.nextInt(8) - 4);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Token, cookies and the account flags of a signed-in session (the user's token, or a new one). */
    static JSONObject session(Call call, JSONObject user) {
        long now = System.currentTimeMillis() / 1000;
        if (user.getString("access_key") == null) {
            user.put("access_key", token("ak"));
        }
        if (user.getString("refresh_token") == null) {
            user.put("refresh_token", token("rt"));
        }
        user.put("expires", now + TOKEN_LIFE);
        JSONObject tokenInfo = new JSONObject(true);
        tokenInfo.put("mid", user.getLongValue("mid"));
        tokenInfo.put("access_token", user.getString("access_key"));
        tokenInfo.put("refresh_token", user.getString("refresh_token"));
        tokenInfo.put("expires_in", TOKEN_LIFE);
        JSONObject cookie = new JSONObject(true);
        cookie.put("name", "SESSDATA");
        cookie.put("value", user.getString("access_key"));
        cookie.put("http_only", 1);
        cookie.put("expires", now + TOKEN_LIFE);
        JSONObject cookies = new JSONObject(true);
        cookies.put("cookies", new JSONArray(Arrays.<Object>asList(cookie)));
        cookies.put("domains", new JSONArray(Arrays.<Object>asList(".example")));
        JSONObject session = new JSONObject(true);
        session.put("status", 0);
        session.put("token_info", tokenInfo);
        session.put("cookie_info", cookies);
        session.put("sso", new JSONArray());
        return session;
    }

    /** The profile of a user as ProfileBean reads it. */
    static JSONObject profile(Call call, JSONObject u) {
        JSONObject p = new JSONObject(true);
        for (String field : new String[]{"mid", "uname", "sex", "birthday", "signature", "level", "region"}) {
            p.put(field, u.get(field));
        }
        p.put("region_name", LibrariesHandlers.regionName(call.server.store(), u.getIntValue("region")));
        p.put("face", call.absolute(u.getString("face")));
        // Seeded users have set theirs; a new account has not until it does.
        p.put("uname_updated", !Boolean.FALSE.equals(u.get("uname_updated")));
        p.put("face_updated", !Boolean.FALSE.equals(u.get("face_updated")));
        int filled = 0;
        for (String field : new String[]{"uname", "face", "sex", "birthday", "signature"}) {
            Object value = u.get(field);
            // Empty strings and the number 0 count as unfilled, so sex 0 leaves the profile
            // incomplete; three filled fields give 0.6.
            if (value != null && !"".equals(value) && !Integer.valueOf(0).equals(value)) {
                filled++;
            }
        }
        p.put("complete_degree", filled == 5 ? 1 : 0);
        p.put("complete_percentage", filled / 5f);
        p.put("teens_enable", u.getIntValue("teens_enable")); // as the youth page set it
        return p;
    }

    private static JSONObject guide(Call call, JSONObject user) {
        JSONObject guide = new JSONObject(true);
        guide.put("uname", user.getString("uname"));
        guide.put("face", call.absolute(user.getString("face")));
        return guide;
    }

    /** The mid of the space asked for (up_mid, else the signed-in user's), or code -404 用户不存在 when the data holds no such user. */
    private static long spaceUser(Call call) {
        JSONObject user = call.server.store().find("users", "mid", call.longParam("up_mid", call.mid()));
        if (user == null) {
            throw new BackendServer.ApiError(-404, "用户不存在");
        }
        return user.getLongValue("mid");
    }

    /** An upload's upload_status: 1 once its callback published it, else as the data gives it (0: in transcoding). */
    private static int uploadStatus(JSONObject upload) {
        return "published".equals(upload.getString("state")) ? 1 : upload.getIntValue("upload_status");
    }

    /** The notices of the signed-in user: comments on, likes of the user's works, new fans, less deleted ones. */
    private static List<JSONObject> notices(Call call, int type) {
        Store store = call.server.store();
        long mid = call.requireMid();
        List<JSONObject> result = new ArrayList<>();
        if (type == 0 || type == 2) {
            for (JSONObject comment : store.list("comments")) {
                JSONObject video = store.find("videos", "svid", comment.getLongValue("oid"));
                if (video != null && video.getLongValue("mid") == mid && comment.getLongValue("mid") != mid) {
                    long root = comment.getLongValue("root") != 0 ? comment.getLongValue("root") : comment.getLongValue("rpid");
                    JSONObject notice = notice(call, 2, 100000 + comment.getLongValue("rpid"), comment.getLongValue("mid"),
                            "评论了你的作品", comment.getString("content"), video, comment.getLongValue("ctime"),
                            "qing://commentdetail?svid=" + video.getLongValue("svid") + "&rootid=" + root + "&rpid=" + comment.getLongValue("rpid"));
                    // the comment a reply or a report from the row is about, as a JSON text
                    notice.put("ext", new JSONObject(true).fluentPut("oid", video.getLongValue("svid")).fluentPut("rootid", root)
                            .fluentPut("rpid", comment.getLongValue("rpid")).toJSONString());
                    result.add(notice);
                }
            }
        }
        for (JSONObject user : store.list("users")) {
            long other = user.getLongValue("mid");
            if (other == mid) {
                continue;
            }
            if (type == 0 || type == 1) {
                for (String svid : store.related("likes", other)) {
                    JSONObject video = store.find("videos", "svid", Long.parseLong(svid));
                    if (video != null && video.getLongValue("mid") == mid) {
                        // For liker 7, svid 12 and no time, the id is 7000012 × 10^10.
                        long liked = store.since("likes", other, svid); // when the like was made; 0 where the data gives none
                        // an id of its own, from the pair and the time the like was made: a like made again is a new notice
                        result.add(notice(call, 1, (other * 100000 + video.getLongValue("svid")) * 10000000000L + liked, other,
                                "赞了你的作品", video.getString("title"), video, liked != 0 ? liked : video.getLongValue("pubtime"),
                                "qing://videoplayer?svid=" + video.getLongValue("svid")));
                    }
                }
            }
            if ((type == 0 || type == 3) && store.has("follows", other, mid)) {
                result.add(notice(call, 3, 300000 + other, other, "关注了你", "", null, store.since("follows", other, mid),
                        "qing://profile?mid=" + other));
            }
        }
        if (type == 0 || type == 4) { // the data's system notices, to the user or to all (mid 0)
            for (JSONObject n : store.filter("notices", n -> n.getLongValue("mid") == 0 || n.getLongValue("mid") == mid)) {
                JSONObject notice = new JSONObject(true);
                notice.put("id", n.getLongValue("id"));
                notice.put("show_type", 4);
                notice.put("title", n.getString("title"));
                notice.put("text", n.getString("text"));
                notice.put("notice_time", n.getLongValue("notice_time"));
                notice.put("state", 0);
                notice.put("jump_url", n.getString("jump_url"));
                result.add(notice);
            }
        }
        result.removeIf(n -> store.has("notices_deleted", mid, n.getLongValue("id")));
        result.sort((a, b) -> Long.compare(b.getLongValue("notice_time"), a.getLongValue("notice_time"))); // newest first
        return result;
    }

    /** How many of the user's notices (of a type, or all: 0) no list has shown yet. */
    private static int unread(Call call, int type) {
        List<JSONObject> all = notices(call, type);
        all.removeIf(n -> call.server.store().has("notices_read", call.mid(), n.getLongValue("id")));
        return all.size();
    }

    /** A notice whose jump_url is a link of the app's own scheme, which RedirectActivity opens. */
    private static JSONObject notice(Call call, int type, long id, long from, String title, String text, JSONObject video, long time, String jump) {
        Store store = call.server.store();
        JSONObject n = new JSONObject(true);
        n.put("id", id);
        n.put("show_type", type);
        JSONObject user = profile(call, store.require("users", "mid", from));
        user.put("follow_state", HttpHandlers.followState(store, call.mid(), from));
        n.put("user_info", user);
        n.put("title", title);
        n.put("text", text);
        n.put("notice_time", time);
        n.put("state", 0);
        if (video != null) {
            n.put("pic", call.absolute(video.getString("cover")));
        }
        n.put("jump_url", jump);
        return n;
    }

    private static JSONObject users(Call call, List<String> mids) {
        Store store = call.server.store();
        List<JSONObject> all = new ArrayList<>();
        for (String mid : mids) {
            JSONObject user = store.find("users", "mid", Long.parseLong(mid));
            if (user != null) {
                all.add(user);
            }
        }
        return page(call, all, u -> HttpHandlers.user(call, u));
    }

    private static JSONObject page(Call call, List<JSONObject> all, java.util.function.Function<JSONObject, JSONObject> view) {
        String cursor = call.param("cursor_next");
        int from = empty(cursor) ? 0 : Integer.parseInt(cursor);
        int size = call.intParam("ps", 20);
        List<Object> list = new ArrayList<>();
        for (JSONObject item : Store.slice(all, from, size)) {
            JSONObject shown = view.apply(item);
            shown.put("cursor_value", String.valueOf(from + list.size() + 1));
            list.add(shown);
        }
        JSONObject page = new JSONObject(true);
        page.put("has_more", from + list.size() < all.size());
        page.put("list", list);
        page.put("cursor_next", String.valueOf(from + list.size()));
        return page;
    }

    private static String checkSms(Store store, Call call, boolean consume) {
        String tel = call.require("tel");
        JSONObject sent = store.find("sms_codes", "tel", tel);
        if (sent == null || !sent.getString("code").equals(call.require("sms_code"))) {
            throw new BackendServer.ApiError(1006, "验证码错误");
        }
        if (consume) {
            store.remove("sms_codes", "tel", tel);
        }
        return tel;
    }

    private static JSONObject byKey(Store store, String accessKey) {
        JSONObject user = store.find("users", "access_key", accessKey);
        if (user == null) {
            throw new BackendServer.ApiError(-101, "账号未登录");
        }
        return user;
    }

    private static JSONObject rank(int rank) {
        JSONObject type = new JSONObject(true);
        type.put("rank", rank);
        return type;
    }

    private static JSONObject country(int id, int code, String name) {
        JSONObject country = new JSONObject(true);
        country.put("id", id);
        country.put("country_id", code);
        country.put("cname", name);
        return country;
    }

    private static String token(String prefix) {
        // Masking the sign bit keeps the hex free of a leading minus sign.
        return prefix + "-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static KeyPair rsaKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password sent by the app: Base64 of RSA(hash + password); null for what does not decrypt. */
    private static String decrypt(KeyPair rsa, String sent) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(sent)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
