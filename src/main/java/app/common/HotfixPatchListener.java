/*
 * Adds checks after Tinker's default patch check, each run only while the result so far is 0, so
 * the first non-zero code is the one returned. The checks are HotfixUtils.checkPatchEnvironment
 * with a fixed limit and the memory class, a retry count for this patch, and the patch's
 * TINKER_VERSION meta value. The pass or fail outcome is reported to HotfixReporter2 before
 * returning.
 */
package app.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.bbq.hotfix.HotfixUtils;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.io.File;
import java.util.Properties;

public class HotfixPatchListener extends DefaultPatchListener {

    private final int maxMemoryClass;

    public HotfixPatchListener(Context context) {
        super(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Read once here; getMemoryClass gives the per-app heap limit in megabytes.
        maxMemoryClass = am.getMemoryClass();
        TinkerLog.i("HotfixPatchListener", "application maxMemory:" + maxMemoryClass);
    }

    @Override
    public int patchCheck(String path, String patchMd5) {
        File f = new File(path);
        TinkerLog.i("HotfixPatchListener", "receive a patch file: %s, file size:%d", path, SharePatchFileUtil.getFileOrDirectorySize(f));

        int ret = super.patchCheck(path, patchMd5);
        if (ret == 0) {
            ret = HotfixUtils.checkPatchEnvironment(62914560L, maxMemoryClass);
        }

        if (ret == 0) {
            final SharedPreferences preferences = context.getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS);
            final int apply_retry_cnt = preferences.getInt(patchMd5, 0);
            // The count is read under the patch MD5 in tinker_share_config and is not changed
            // here. A stored 2 gives 3 >= 3 and code -23, while a stored 1 passes.
            if (apply_retry_cnt + 1 >= 3) {
                ret = -23;
            }
        }
        if (ret == 0) {
            Properties properties = ShareTinkerInternals.fastGetPatchPackageMeta(f);
            if (properties == null) {
                ret = -24;
            } else {
                String platform = properties.getProperty("TINKER_VERSION");
                // A missing property gives null and fails with -26, the same as a different value.
                if (platform == null || !platform.equals("1.9.14.3.21")) {
                    ret = -26;
                }
            }
        }

        HotfixReporter2.reportPatchCheck(ret == 0, patchMd5);

        return ret;
    }
}
