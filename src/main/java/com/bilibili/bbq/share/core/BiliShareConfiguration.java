/*
 * Holds share setup made through Builder: qq, sina and wechat fill one SharePlatformConfig, and
 * build fills in a default cache path before the private constructor copies the builder's values.
 * writeToParcel and the Parcel constructor carry the platform config, default image and cache
 * path, in that order.
 */
package com.bilibili.bbq.share.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.common.ImageDownloader;

import java.io.File;

/**
 * App keys of the share platforms, the default share image and where shared images are cached.
 * The image downloader is not parcelled: a configuration read back from a parcel has none.
 */
public class BiliShareConfiguration implements Parcelable {

    private final SharePlatformConfig platformConfig;
    private final int defaultShareImage;
    private final String imageCachePath;
    private ImageDownloader imageDownloader;

    private BiliShareConfiguration(Builder builder) {
        this.platformConfig = builder.platformConfig;
        this.defaultShareImage = builder.defaultShareImage;
        this.imageCachePath = builder.imageCachePath;
        this.imageDownloader = builder.imageDownloader;
    }

    /**
     * Reads in the same order writeToParcel writes: platform config, default image id, then cache
     * path.
     */
    protected BiliShareConfiguration(Parcel in) {
        platformConfig = in.readParcelable(SharePlatformConfig.class.getClassLoader());
        defaultShareImage = in.readInt();
        imageCachePath = in.readString();
    }

    public SharePlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public int getDefaultShareImage() {
        return defaultShareImage;
    }

    /**
     * Without a configured path the images go to the app's cache folder, under "share_image".
     */
    public String getImageCachePath(Context context) {
        // The fallback matches build's default, so a configuration without a path, such as one
        // built while the builder had no context, still gets one.
        if (!TextUtils.isEmpty(imageCachePath)) {
            return imageCachePath;
        }
        return new File(context.getCacheDir(), "share_image").getAbsolutePath();
    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(platformConfig, flags);
        dest.writeInt(defaultShareImage);
        dest.writeString(imageCachePath);
    }

    public static final Creator<BiliShareConfiguration> CREATOR = new Creator<BiliShareConfiguration>() {
        @Override
        public BiliShareConfiguration createFromParcel(Parcel source) {
            return new BiliShareConfiguration(source);
        }

        @Override
        public BiliShareConfiguration[] newArray(int size) {
            return new BiliShareConfiguration[size];
        }
    };

    public static class Builder {
        private final Context context;
        private final SharePlatformConfig platformConfig = new SharePlatformConfig();
        /**
         * Stays -1 until defaultShareImage is called.
         */
        private int defaultShareImage = -1;
        private String imageCachePath;
        private ImageDownloader imageDownloader;

        public Builder(Context context) {
            // Only the application context is kept, so a builder made from an activity does not
            // hold on to that activity.
            this.context = context.getApplicationContext();
        }

        public Builder qq(String appId) {
            // One QQ app id is set for both QQ and QZONE; wechat below does the same for WEIXIN
            // and WEIXIN_MONMENT.
            platformConfig.setConfig(SocializeMedia.QQ, "appId", appId);
            platformConfig.setConfig(SocializeMedia.QZONE, "appId", appId);
            return this;
        }

        public Builder sina(String appKey, String redirectUrl, String scope) {
            // Stored under SINA as key/value pairs: appKey, redirectUrl and scope.
            platformConfig.setConfig(SocializeMedia.SINA, "appKey", appKey, "redirectUrl", redirectUrl, "scope", scope);
            return this;
        }

        public Builder wechat(String appId) {
            platformConfig.setConfig(SocializeMedia.WEIXIN, "appId", appId);
            platformConfig.setConfig(SocializeMedia.WEIXIN_MONMENT, "appId", appId);
            return this;
        }

        public Builder defaultShareImage(int resId) {
            this.defaultShareImage = resId;
            return this;
        }

        public Builder imageCachePath(String path) {
            this.imageCachePath = path;
            return this;
        }

        public Builder imageDownloader(ImageDownloader downloader) {
            this.imageDownloader = downloader;
            return this;
        }

        public BiliShareConfiguration build() {
            // An unset or empty path becomes the cache directory's "share_image" folder, the same
            // default getImageCachePath uses.
            if (TextUtils.isEmpty(imageCachePath) && context != null) {
                imageCachePath = new File(context.getCacheDir(), "share_image").getAbsolutePath();
            }
            return new BiliShareConfiguration(this);
        }
    }
}
