package com.bilibili.bbq.hotfix;

import android.os.Environment;
import android.os.StatFs;

import app.common.HotfixConfig;
import app.common.HotfixEnvironment;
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

    /**
     * 0 when a patch may be applied: at least romSpace bytes free on the data partition and a heap
     * class of at least 45 MB; else Tinker's codes -21 (no room) or -22 (too little memory).
     */
    public static int checkPatchEnvironment(long romSpace, int maxMemoryClass) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        if (stat.getAvailableBytes() < romSpace) {
            return -21;
        }
        if (maxMemoryClass < 45) {
            return -22;
        }
        return 0;
    }

    /**
     * Tinker's log also goes to logcat in a debuggable build.
     */
    public static boolean isLogcatEnabled() {
        return HotfixEnvironment.isDebug();
    }

    public interface BuvidReader {
        String getBuvid();
    }
}
