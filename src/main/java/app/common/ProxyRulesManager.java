package app.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.fd_service.storage.BiliStorageHelper;

/**
 * The free-data proxy rules (types 1 to 3) as BiliStorageHelper keeps them in the bpinfo table:
 * regex and host stored encoded (FreeDataStorage.encodeValue), ver the rule's md5 signature, and
 * _st 1 while the rule is active.
 */
final class ProxyRulesManager {

    private ProxyRulesManager() {
    }

    /** Nothing in this build names a source the rules come from: loadRule reads what is stored, when a url is proxied. */
    static void scheduleRefresh() {
    }

    /**
     * The stored rule of this type, decoded and checked by ProxyRule.fromJson; null when none is
     * stored or the stored one is disabled.
     */
    static ProxyRule loadRule(Context context, int type) throws Exception {
        JSONObject json = JSON.parseObject(BiliStorageHelper.getRuleJson(context, type));
        if (json.getIntValue("code") != 0 || !"1".equals(json.getString("status"))) {
            return null;
        }
        json.put("regrex", FreeDataStorage.decodeValue(json.getString("regrex")));
        json.put("host", FreeDataStorage.decodeValue(json.getString("host")));
        return ProxyRule.fromJson(json);
    }
}
