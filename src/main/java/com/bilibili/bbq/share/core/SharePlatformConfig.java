/*
 * Holds app configuration for each share platform as a string map, keyed by the ordinal of a
 * SocializeMedia constant, and carries it through a Parcel. setConfig builds a map from
 * alternating key and value arguments. writeToParcel and the Parcel constructor use the same
 * layout: a platform count, then for each platform its id, a pair count and that many key and
 * value strings.
 */
package com.bilibili.bbq.share.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class SharePlatformConfig implements Parcelable {

    /**
     * Keys are enum ordinals. Reordering SocializeMedia constants therefore changes which platform
     * a stored config belongs to.
     */
    private SparseArray<Map<String, String>> platformConfigs = new SparseArray<>();

    public SharePlatformConfig() {

    }

    /**
     * The reads must mirror writeToParcel field by field; any change to one side breaks the other.
     */
    protected SharePlatformConfig(Parcel in) {
        int platformCount = in.readInt();
        for (int i = 0; i < platformCount; i++) {
            int platformId = in.readInt();
            int configCount = in.readInt();
            Map<String, String> config = new HashMap<>();
            for (int j = 0; j < configCount; j++) {
                config.put(in.readString(), in.readString());
            }
            platformConfigs.put(platformId, config);
        }
    }

    private void putConfig(SocializeMedia media, HashMap<String, String> config) {
        // Storing again for the same platform replaces its whole earlier map.
        platformConfigs.put(media.ordinal(), config);
    }

    public void setConfig(SocializeMedia platform, String... config) {
        // A null or odd-length argument list throws before anything is stored, so a platform's
        // earlier config is kept.
        if (config == null || config.length % 2 != 0) {
            throw new RuntimeException("Please check your share app config info");
        }
        HashMap<String, String> configMap = new HashMap<>();
        // Example: setConfig(WEIXIN, "appId", "a", "key", "b") loops twice and stores {appId=a,
        // key=b}. A repeated key keeps its last value.
        for (int i = 0; i < config.length / 2; i++) {
            configMap.put(config[i * 2], config[i * 2 + 1]);
        }
        putConfig(platform, configMap);
    }

    public Map<String, String> getConfig(SocializeMedia media) {
        return platformConfigs.get(media.ordinal());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = platformConfigs.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            int key = platformConfigs.keyAt(i);
            dest.writeInt(key);
            Map<String, String> config = platformConfigs.get(key);
            int configSize = config.size();
            dest.writeInt(configSize);
            // Pair order follows HashMap iteration. The reader rebuilds a map, so order does not
            // matter.
            for (String keyTmp : config.keySet()) {
                dest.writeString(keyTmp);
                dest.writeString(config.get(keyTmp));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharePlatformConfig> CREATOR = new Creator<SharePlatformConfig>() {

        @Override
        public SharePlatformConfig createFromParcel(Parcel source) {
            return new SharePlatformConfig(source);
        }

        @Override
        public SharePlatformConfig[] newArray(int size) {
            return new SharePlatformConfig[size];
        }
    };
}
