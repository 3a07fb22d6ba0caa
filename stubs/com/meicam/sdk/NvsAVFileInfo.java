// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsAVFileInfo (vendor SDK, not served): the
// facts of a media file, read with the platform's MediaMetadataRetriever; images by extension.
package com.meicam.sdk;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

/**
 * Fills in the media facts using Android's MediaMetadataRetriever, or BitmapFactory bounds for
 * image extensions; a failed read gives type unknown with zeros.
 */
public class NvsAVFileInfo {
    public static final int AV_FILE_TYPE_UNKNOWN = -1;
    public static final int AV_FILE_TYPE_AUDIOVIDEO = 0;
    public static final int AV_FILE_TYPE_AUDIO = 1;
    public static final int AV_FILE_TYPE_IMAGE = 2;
    /** An image placed on a track untrimmed lasts this long (microseconds); trimmed, as long as its trim. */
    static final long IMAGE_DURATION = 4_000_000L;

    private int type = AV_FILE_TYPE_UNKNOWN;
    private long duration;
    private long dataRate;
    private int width;
    private int height;
    private int rotation;
    private float frameRate;
    private boolean hasAudio;

    static NvsAVFileInfo read(String path) {
        NvsAVFileInfo info = new NvsAVFileInfo();
        if (path == null) {
            return info;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        // Only the file extension marks an image, and its duration is the fixed IMAGE_DURATION,
        // not read from the file.
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".webp") || lower.endsWith(".bmp")) {
            info.type = AV_FILE_TYPE_IMAGE;
            info.duration = IMAGE_DURATION;
            android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(path, o);
            info.width = Math.max(o.outWidth, 0);
            info.height = Math.max(o.outHeight, 0);
            return info;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            info.duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            info.dataRate = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.width = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) / 90;
            info.frameRate = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
            boolean video = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)) || info.width > 0;
            info.hasAudio = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            info.type = video ? AV_FILE_TYPE_AUDIOVIDEO : (info.hasAudio || info.duration > 0 ? AV_FILE_TYPE_AUDIO : AV_FILE_TYPE_UNKNOWN);
        } catch (RuntimeException e) {
            info.type = AV_FILE_TYPE_UNKNOWN;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        return info;
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getAVFileType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public long getDataRate() {
        return dataRate;
    }

    public long getAudioStreamDuration(int index) {
        return hasAudio && index == 0 ? duration : 0;
    }

    /**
     * The stream index is ignored here and in the rotation and frame-rate getters; a missing or
     * non-positive frame rate gives 30/1.
     */
    public NvsSize getVideoStreamDimension(int index) {
        return new NvsSize(width, height);
    }

    /** Rotation in quarter turns (0..3), as the SDK reports it. */
    public int getVideoStreamRotation(int index) {
        return rotation;
    }

    public NvsRational getVideoStreamFrameRate(int index) {
        return new NvsRational(Math.round(frameRate > 0 ? frameRate : 30), 1);
    }
}
