/*
 * Gets bitmap frames from one video file through an SDK frame retriever that is created when this
 * object is built.
 */
package app.common;

import android.graphics.Bitmap;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoFrameRetriever;

public class VideoFrameRetriever implements  FrameGrabber {
    private NvsVideoFrameRetriever retriever;

    public  VideoFrameRetriever(NvsStreamingContext streamingContext, String filePath) {
        if (streamingContext != null) {
            // The retriever is created only when a context is given, so getFrame depends on a
            // non-null context having been passed in.
            this.retriever = streamingContext.createVideoFrameRetriever(filePath);
        }
    }

    @Override
    public Bitmap getFrame(long timestamp, int flags) {
        return retriever.getFrameAtTime(timestamp, flags);
    }

    @Override
    public void finalize() {
    }
}
