/*
 * Returns a Bitmap for a timestamp and flag from a source opened through the engine by file path.
 */
package app.common;

import android.graphics.Bitmap;

public interface FrameGrabber {

    Bitmap getFrame(long timeStamp, int flag);

    void finalize();

}
