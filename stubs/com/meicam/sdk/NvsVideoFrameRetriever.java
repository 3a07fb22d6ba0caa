// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVideoFrameRetriever (vendor SDK, not
// served): frames come from the platform's MediaMetadataRetriever, with the unlicensed SDK's
// watermark drawn on them.
package com.meicam.sdk;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class NvsVideoFrameRetriever {
    private final String path;

    NvsVideoFrameRetriever(String path) {
        this.path = path;
    }

    /** timestamp in microseconds; the height grade is not applied. */
    public Bitmap getFrameAtTime(long timestamp, int videoFrameHeightGrade) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            Bitmap frame = r.getFrameAtTime(timestamp);
            if (frame == null) {
                return null;
            }
            Bitmap marked = frame.copy(Bitmap.Config.ARGB_8888, true);
            NvsStreamingContext.drawWatermark(new android.graphics.Canvas(marked), marked.getWidth(), marked.getHeight());
            return marked;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
