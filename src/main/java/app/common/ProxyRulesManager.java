package app.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.FreeDataConfig;
import com.bilibili.fd_service.storage.BiliStorageHelper;

/**
 * The free-data proxy rules (types 1 to 3) as BiliStorageHelper keeps them in the bpinfo table:
 * regex and host stored encoded (FreeDataStorage.encodeValue), ver the rule's md5 signature, and
 * _st 1 while the rule is active. Nothing in this build names a source the rules come from, so a
 * refresh reloads what is stored.
 */
final class ProxyRulesManager {

    private ProxyRulesManager() {
    }

    /** Reloads the stored rules on background thread 2 and logs each; a rule that fails its check is logged. */
    static void scheduleRefresh() {
        BackgroundExecutor.post(2, () -> {
            for (int type = 1; type <= 3; type++) {
                try {
                    ProxyRule rule = loadRule(AppHolder.getApplication(), type);
                    FreeDataConfig.getLogger().info("FreeData-ProxyRulesManager", "rule type = %d host = %s",
                            type, rule == null ? null : rule.getHost());
                } catch (Exception e) {
                    FreeDataConfig.getLogger().error("FreeData-ProxyRulesManager", "rule type = " + type + " " + e.getMessage());
                }
            }
        });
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
