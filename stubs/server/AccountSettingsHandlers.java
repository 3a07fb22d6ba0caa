/*
 * Part of the backend stand-in (see BackendServer): the settings pages' endpoints, the grants of
 * the signed-in user's account to the other site's personal centre (types 5, 6, 7; off until
 * granted) and the rows of the about page.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class AccountSettingsHandlers {
    private static final int[] GRANT_TYPES = {5, 6, 7};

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
    }
}
