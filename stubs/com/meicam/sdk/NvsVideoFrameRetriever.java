// Stand-in for the Meishe video SDK's com.meicam.sdk.NvsVideoFrameRetriever (vendor SDK, not
// served): frames come from the platform's MediaMetadataRetriever.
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
            return r.getFrameAtTime(timestamp);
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
