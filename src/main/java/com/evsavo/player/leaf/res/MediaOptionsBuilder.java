/*
 * Turns a MediaResource into the player source that fits the playback options' player type. Player
 * types 1 and 2 get a MediaSource with a user agent, priority and one segment per quality URL, and
 * type 3 gets a MultiSource with the resource's paired URLs. Both paths first copy the normal URL
 * and duration through a shared helper.
 */
package com.evsavo.player.leaf.res;

import app.common.MediaSource;
import app.common.MediaSourceBase;
import app.common.MultiSource;
import app.common.PlaybackOptions;
import app.common.Segment;

public class MediaOptionsBuilder {
    /**
     * Builds the media source for the player type of the given options, reusing {@code origin} when it has the fitting type.
     */
    public  static MediaSource createOptions(MediaSource origin, PlaybackOptions playbackOptions, MediaResource mediaResource) {
        // Null options or any player type other than 1, 2 or 3 reach the final return null.
        if (playbackOptions != null && ( playbackOptions.playerType == 2 ||
                playbackOptions.playerType == 1)) {
            // A given origin is reused and filled in place; otherwise a new source is created.
            MediaSource mediaOptions = (origin instanceof MediaSource ? origin : new MediaSource());
            applyHttpOptions (mediaOptions, mediaResource);
            return mediaOptions;
        } else if ( playbackOptions != null && playbackOptions.playerType == 3) {
            MultiSource mediaOptions = (origin instanceof MultiSource ? (MultiSource) origin : new MultiSource());
            applyPlaylistOptions (mediaOptions, mediaResource);
            return mediaOptions;
        }
        return null;
    }

    public static void applyHttpOptions(MediaSource mediaOptions, MediaResource mediaResource) {
        if (mediaOptions != null && mediaResource != null) {
            applyCommonOptions(mediaOptions, mediaResource);
            mediaOptions.userAgent = "Example Player/Android";
            mediaOptions.priority = 7;
            // One segment per quality URL, each sized with the resource's whole time length; they
            // are appended to any segments the source already holds.
            for (QualityUrl url : mediaResource.getQualityUrlList()) {
                Segment source = new Segment();
                source.size = mediaResource.getTimeLength();
                source.url = url.getUrl();
                mediaOptions.segments.add(source);
            }
        }
    }

    public static void applyPlaylistOptions(MultiSource mediaOptions, MediaResource mediaResource) {
        if (mediaOptions != null && mediaResource != null) {
            applyCommonOptions(mediaOptions, mediaResource);
            if (mediaResource instanceof QMediaResource) {
                QMediaResource qmediaResource = (QMediaResource) mediaResource;
                String[] urls = qmediaResource.getPairUrls();
                // An empty array leaves the source's URL list as it was.
                if (urls.length > 0) {
                    mediaOptions.setUrls(urls);
                }
            }
        }
    }

    private static void applyCommonOptions(MediaSourceBase mediaOptions, MediaResource mediaResource) {
        if (mediaOptions != null && mediaResource != null) {
            // The common URL and duration are set before any type-specific fields.
            mediaOptions.setUrl(mediaResource.getNormalMrl());
            mediaOptions.setDuration(mediaResource.getTimeLength());
        }
    }

}
