/*
 * Parcelable bundle of the media resource, an action, two protocol flags, a local path, a play URL
 * and a start position. It also acts as a LiveResolver, building a player source through
 * MediaOptionsBuilder, and as a UrlRewriter, adding protocol prefixes to http and https URLs based
 * on the two flags.
 */
package com.evsavo.player.leaf.res;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.LiveResolver;
import app.common.MediaSource;
import app.common.MediaSourceBase;
import app.common.PlaybackOptions;
import app.common.UrlRewriter;

public class VideoParams implements Parcelable, LiveResolver, UrlRewriter {
    /**
     * Field order must match writeToParcel exactly; booleans travel as single bytes where any
     * non-zero value reads as true.
     */
    protected VideoParams(Parcel in) {
        mediaResource = in.readParcelable(MediaResource.class.getClassLoader());
        action = in.readParcelable(KAction.class.getClassLoader());
        httpHookEnabled = in.readByte() != 0;
        ijkIoEnabled = in.readByte() != 0;
        localPath = in.readString();
        playUrl = in.readString();
        startPosition = in.readLong();
    }

    public static final Creator<VideoParams> CREATOR = new Creator<VideoParams>() {
        @Override
        public VideoParams createFromParcel(Parcel source) {
            return new VideoParams(source);
        }

        @Override
        public VideoParams[] newArray(int size) {
            return new VideoParams[size];
        }
    };

    public VideoParams() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mediaResource, flags);
        dest.writeParcelable(action, flags);
        dest.writeByte((byte) (httpHookEnabled ? 1 : 0));
        dest.writeByte((byte) (ijkIoEnabled ? 1 : 0));
        dest.writeString(localPath);
        dest.writeString(playUrl);
        dest.writeLong(startPosition);
    }


    public MediaResource mediaResource;
    public KAction action = new KAction();

    /**
     * 使用ijk机制支持的async参数的http代理.
     */
    public boolean httpHookEnabled = true;
    public boolean ijkIoEnabled = true;


    public String playUrl = "";
    public long startPosition;

    public String localPath;


    @Override
    public int describeContents() {
        return 0;
    }

    private MediaSource playerOptions = null;

    @Override
    public MediaSource resolve(PlaybackOptions options) {
        // A missing or invalid resource yields an empty anonymous MediaSource instead of null.
        if (mediaResource == null || !mediaResource.isValid()) return new MediaSource() {
        };
        // Returns null when the options are null or the player type is not handled by the builder.
        return MediaOptionsBuilder.createOptions(playerOptions, options, mediaResource);
    }

    @Override
    public String rewriteUrl(String url) {
        // Example: an https URL with both flags true becomes "ijkio:cache:httphook:ffio:" plus the
        // URL; with ijkIoEnabled false and httpHookEnabled true it becomes "async:ijkhttphook:"
        // plus the URL.
        String  rewriteUrl="";
        // only http(s) urls get a protocol prefix, other urls are returned as they are
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (ijkIoEnabled) {
                if (httpHookEnabled) {
                    rewriteUrl += ("ijkio" + ":" + "cache" + ":" + "httphook" + ":" + "ffio" + ":");
                } else {
                    rewriteUrl += ("ijkio" + ":" + "cache" + ":" + "ffio" + ":");
                }
            } else if (httpHookEnabled) {
                rewriteUrl += ("async" + ":" + "ijkhttphook" + ":");
            } else {
                rewriteUrl += ("async" + ":");
            }
        }
        rewriteUrl += url;
        return rewriteUrl;
    }

    @Override
    public String getName() {
        // The play URL serves as the name; it is empty by default.
        return playUrl;
    }

    @Override
    public boolean isLive() {
        // Reports live only for a DASH resource; it returns false when there is no resource.
        return mediaResource != null && mediaResource.isDash();
    }

    public String getLocalPath() {
        return localPath;
    }


}
