/*
 * Part of the backend stand-in (see BackendServer): the settings pages' endpoints, the grants of
 * the signed-in user's account to the other site's personal centre (types 5, 6, 7; off until
 * granted), the rows of the about page, and the video upload after the pre-upload (the upos steps
 * init, parts and commit under the end point the pre-upload gave, then the callback that publishes),
 * and the carrier's free-data activation (its SMS code for a number, the check of that code, and
 * the data card a number holds); the home screen's growth activity (its task of seconds played, and
 * the commit of a task done).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

final class AccountSettingsHandlers {
    private static final int[] GRANT_TYPES = {5, 6, 7};
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountSettingsHandlers() {
    }

    static void register(BackendServer server) {
        Store store = server.store();
        server.get("/qing/user/grant/config/get", call -> {
            long mid = call.requireMid();
            JSONArray grants = new JSONArray();
            for (int type : GRANT_TYPES) {
                JSONObject grant = new JSONObject(true);
                grant.put("grant_type", type);
                grant.put("state", store.has("grants", mid, type));
                grants.add(grant);
            }
            JSONObject config = new JSONObject(true);
            config.put("grant_config", grants);
            return config;
        });
        server.post("/qing/user/grant/config/update", call -> {
            int type = call.intParam("grant_type", 0);
            if (type < 5 || type > 7) {
                throw new BackendServer.ApiError(-400, "未知的授权类型");
            }
            store.set("grants", call.requireMid(), type, call.intParam("state", 0) == 1);
            return "ok";
        });
        server.get("/bbq/app-bbq/setting/about_page", call -> {
            JSONObject page = new JSONObject(true);
            page.put("list", store.list("about_page"));
            return page;
        });
    
        // upos: /upos/ugc/<svid>.mp4 with ?uploads (init), ?partNumber&uploadId (a part, the body
        // its bytes) or ?output=json&uploadId (commit); each needs the pre-upload's X-Upos-Auth.
        server.post("/upos/", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            JSONObject upload = store.require("uploads", "svid", name.substring(0, name.indexOf('.')));
            JSONObject answer = new JSONObject(true);
            if (!upload.getString("auth").equals(call.header("X-Upos-Auth"))) {
                answer.put("OK", 0);
            } else if (call.param("uploads") != null) {
                upload.put("upload_id", "up" + upload.getLongValue("svid"));
                upload.put("received", 0);
                answer.put("OK", 1);
                answer.put("upload_id", upload.getString("upload_id"));
                answer.put("bucket", "ugc");
            } else if (!call.require("uploadId").equals(upload.getString("upload_id"))) {
                answer.put("OK", 0);
            } else if (call.param("partNumber") != null) {
                store.bump(upload, "received", call.body.length);
                answer.put("OK", 1);
            } else {
                upload.put("committed", true);
                answer.put("OK", 1);
            }
            return raw(answer);
        });
        server.post("/qing/creator/upload/callback", call -> {
            JSONObject upload = store.require("uploads", "svid", call.require("svid"));
            if (upload.getLongValue("mid") != call.requireMid() || !upload.getBooleanValue("committed")) {
                throw new BackendServer.ApiError(-400, "视频未上传完成");
            }
            upload.put("state", "published");
            return String.valueOf(upload.getLongValue("svid"));
        });
    
        // The carrier's SMS check: userid is the number as the app encodes it, answered as it came.
        server.get("/videoif/sendSmsCode.do", call -> {
            JSONObject sms = new JSONObject(true);
            sms.put("userid", call.require("userid"));
            sms.put("code", String.format("%06d", RANDOM.nextInt(1_000_000)));
            store.remove("unicom_sms", "userid", sms.getString("userid"));
            store.add("unicom_sms", null, sms);
            return raw(carrier("0", ""));
        });
        server.get("/videoif/smsNumber.do", call -> {
            JSONObject sms = store.find("unicom_sms", "userid", call.require("userid"));
            if (sms == null || !sms.getString("code").equals(call.param("vcode"))) {
                return raw(carrier("1", "验证码错误"));
            }
            JSONObject answer = carrier("0", "");
            answer.put("userid", sms.getString("userid"));
            return raw(answer);
        });
        server.get("/x/wall/unicom/userflow", call -> {
            JSONObject card = store.find("unicom_cards", "usermob", call.require("usermob"));
            JSONObject answer = new JSONObject(true);
            answer.put("code", card == null ? -404 : 0);
            if (card == null) {
                answer.put("message", "该号码未开通联通免流服务");
            } else {
                answer.put("data", card);
            }
            return raw(answer);
        });

        // The growth activity of the home screen: its tasks (play a number of seconds) are done in
        // order; the activity is in effect for a signed-in user (a guest cannot commit a task) while
        // one is left, and a commit marks the task done and answers the fragment it gave and the next task.
        server.get("/qing/activation/activity/now_effective", call -> {
            JSONObject task = call.mid() > 0 ? nextTask(store, call.mid()) : null;
            JSONObject bar = new JSONObject(true);
            bar.put("is_show", 1);
            bar.put("is_fake", 0);
            JSONObject info = new JSONObject(true);
            info.put("is_effective", task == null ? 0 : 1);
            JSONObject activity = store.object("retention_activity").clone();
            activity.put("url", call.absolute(activity.getString("url")));
            info.put("activity", activity);
            info.put("play_bar", bar);
            info.put("task_info", task);
            return info;
        });
        server.post("/qing/activation/task/video_play/commit", call -> {
            long mid = call.requireMid();
            JSONObject task = store.require("retention_tasks", "task_id", call.require("task_id"));
            synchronized (store) {
                store.set("retention_done", mid, task.getLongValue("task_id"), true);
                JSONObject next = nextTask(store, mid);
                JSONObject result = new JSONObject(true);
                result.put("is_finish", next == null ? 1 : 0);
                result.put("next_task_info", next);
                result.put("fragment_no", task.getIntValue("fragment_no"));
                return result;
            }
        });
    }

    /** The first task the user has not done, as the app reads it (is_finish 0), or null. */
    private static JSONObject nextTask(Store store, long mid) {
        for (JSONObject task : store.list("retention_tasks")) {
            if (!store.has("retention_done", mid, task.getLongValue("task_id"))) {
                JSONObject info = new JSONObject(true);
                info.put("task_id", task.getLongValue("task_id"));
                info.put("play_duration", task.getIntValue("play_duration"));
                info.put("is_finish", 0);
                return info;
            }
        }
        return null;
    }

    private static JSONObject carrier(String resultCode, String error) {
        JSONObject answer = new JSONObject(true);
        answer.put("resultcode", resultCode);
        answer.put("errorinfo", error);
        return answer;
    }

    /** A body without the app's envelope, as the carrier and upos answer. */
    private static Call.Raw raw(JSONObject body) {
        return new Call.Raw("application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
