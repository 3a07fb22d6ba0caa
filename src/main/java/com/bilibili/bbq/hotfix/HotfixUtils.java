package com.bilibili.bbq.hotfix;

import app.common.HotfixConfig;
import app.common.HotfixManager;

public class HotfixUtils {
    public static BuvidReader sReader;

    /**
     * Call only after HotfixApplicationLike has attached, or HotfixManager receives a null
     * ApplicationLike. The reader is kept statically and queried on every getBuvid call.
     */
    public static void initManager(BuvidReader reader) {
        sReader = reader;
        HotfixManager.init(HotfixApplicationLike.getApplicationLike(), new HotfixConfig.Delegate() {
            @Override
            public String getBuvid() {
                return sReader.getBuvid();
            }

            @Override
            public boolean enablePatchDownload() {
                return true;
            }
        });
    }

    public static void install() {
        HotfixManager.resume();
    }

    public static void update() {
        HotfixManager.scheduleIdleUpdate();
    }

    public interface BuvidReader {
        String getBuvid();
    }
}
