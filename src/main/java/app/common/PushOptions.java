package app.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * The push library's per-vendor settings. Each vendor's option tells in init whether its channel
 * can run with what it holds; LedOption holds the OPPO channel's app key and secret.
 */
public final class PushOptions {

    public interface Option {
        boolean init(Context context);
    }

    public interface AliasProvider {
        String getAlias(Context context);
    }

    /** Holds nothing: the vendor's SDK reads its keys from the manifest. */
    public static class ManifestOption implements Option {
        @Override
        public boolean init(Context context) {
            return true;
        }
    }

    public static class LedOption implements Option {
        private final String appKey;
        private final String appSecret;

        public LedOption(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        /** Without a key and a secret the channel cannot register. */
        @Override
        public boolean init(Context context) {
            return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret);
        }
    }
}
