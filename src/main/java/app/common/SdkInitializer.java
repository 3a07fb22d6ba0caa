/*
 * Starts the streaming SDK's shared context once and reuses it if it already exists. Any start-up
 * failure becomes a BusiException, so callers deal with a single exception type.
 */
package app.common;

import android.content.Context;

import com.bilibili.bbq.nvs.exception.BusiException;
import com.meicam.sdk.NvsStreamingContext;

import tv.danmaku.android.log.BLog;

public class SdkInitializer extends ContextInitializer {
    @Override
    public void initialize(Context context) throws Throwable {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        // Only a missing instance triggers init with the bundled license asset; after that, SDK
        // debug messages are saved to files in the BLog log directory.
        if (streamingContext == null) {
            try {
                streamingContext = NvsStreamingContext.init(context, "assets:/lic/meishesdk2.lic", 1);
                NvsStreamingContext.setSaveDebugMessagesToFile(true);
                NvsStreamingContext.setLogFilePath(BLog.getLogDir().getAbsolutePath());
            } catch (Exception e) {
                throw new BusiException("ms sdk init failed: " + e.getMessage());
            }
        }

        // This second check catches the case where init returns null without throwing.
        if (streamingContext == null) {
            throw new BusiException("ms sdk init failed nvsStreamingContext is null");
        }
    }
}
