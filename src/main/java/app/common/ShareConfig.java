/*
 * Holds an on/off flag and an optional platform list, both assembled through the nested Builder.
 * When the list is non-null, ShareHelper replaces its selector's platforms with it.
 */
package app.common;

import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.share.selector.SharePlatform;

import java.util.List;

public class ShareConfig {
    public boolean enabled;
    public List<SharePlatform> platforms;

    private ShareConfig(Builder builder) {
        this.enabled = builder.enabled;
        this.platforms = builder.platforms;
    }

    public static final class Builder {
        private boolean enabled;
        private List<SharePlatform> platforms;

        /**
         * The first call seeds the list with SharePlatform.getAvailablePlatforms(), and each call
         * appends the platform mapped from key's name, so the result is the defaults plus every
         * added media, duplicates included; if this is never called, platforms stays null.
         */
        public Builder addMedia(SocializeMedia key) {
            if (platforms == null) {
                // 获得默认值
                platforms = SharePlatform.getAvailablePlatforms();
            }

            SharePlatform value = SharePlatform.ofMediaName(key.getName());
            platforms.add(value);

            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ShareConfig build() {
            return new ShareConfig(this);
        }
    }
}
