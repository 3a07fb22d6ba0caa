/*
 * Reads rotation, size and duration from a MediaMetadataRetriever as numbers, turning a null
 * retriever, a missing key or unparseable text into 0. Width and height are swapped for rotations
 * of 90 or 270 degrees, so callers get the size as displayed rather than as stored.
 */
package com.bilibili.bbq.editor.thumb;

import android.media.MediaMetadataRetriever;
import android.os.Build;

public class VideoMetadata {

    /**
     * Returns 0 when the retriever is null, below API 17 where the key is not read, or when the
     * text is missing or not a number, since the parse failure is caught.
     */
    public static int getRotation(MediaMetadataRetriever mediaMetadataRetriever) {
        if (mediaMetadataRetriever == null) {
            return 0;
        }
        int rotation = 0;
        String rotationText = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rotationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        }

        try {
            rotation = Integer.parseInt(rotationText);
        } catch (Exception e) {
        }

        return rotation;
    }

    public static String getDurationText(MediaMetadataRetriever mediaMetadataRetriever) {
        if (mediaMetadataRetriever == null) {
            return "";
        }
        // Can still return null when the key is absent; getDuration treats null and the empty
        // string alike.
        return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * For rotations other than 0, 90, 180 or 270 this returns null, so getWidth gives 0, whereas
     * getRotatedHeightText falls back to the stored height.
     */
    public static String getRotatedWidthText(MediaMetadataRetriever mediaMetadataRetriever) {
        String value = null;
        if (mediaMetadataRetriever == null) {
            return value;
        }

        int rotation = getRotation(mediaMetadataRetriever);
        switch (rotation) {
            case 0:
            case 180 :
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                break;

            case 90 :
            case 270 :
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                break;
        }
        return value;
    }

    public static String getRotatedHeightText(MediaMetadataRetriever mediaMetadataRetriever) {
        if (mediaMetadataRetriever == null) {
            return null;
        }
        String value = null;
        int rotation = getRotation(mediaMetadataRetriever);
        switch (rotation) {
            case 0:
            case 180:
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                break;

            case 90:
            case 270:
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                break;

            default:
                value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                break;
        }
        return value;
    }

    /**
     * 0 for missing or non-numeric text; ThumbnailExtractor treats 0 in either dimension as an
     * unusable video.
     */
    public static int getWidth(MediaMetadataRetriever mediaMetadataRetriever) {
        int width = 0;
        String widthText = getRotatedWidthText(mediaMetadataRetriever);
        if (widthText == null || "".equals(widthText)) {
            return width;
        }
        try {
            width = Integer.parseInt(widthText);
        } catch (Exception e) {
        }
        return width;
    }

    public static int getHeight(MediaMetadataRetriever mediaMetadataRetriever) {
        int height = 0;
        String heightText = getRotatedHeightText(mediaMetadataRetriever);
        if (heightText == null || "".equals(heightText)) {
            return height;
        }
        try {
            height = Integer.parseInt(heightText);
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * Duration in milliseconds, or 0 when unknown; getSegmentCount maps 0 to one second per frame.
     */
    public static long getDuration(MediaMetadataRetriever mediaMetadataRetriever) {
        long duration = 0L;
        String durationText = getDurationText(mediaMetadataRetriever);
        if (durationText == null || "".equals(durationText)) {
            return duration;
        }
        try {
            duration = Long.parseLong(durationText);
        } catch (Exception e) {
        }
        return duration;
    }
}
