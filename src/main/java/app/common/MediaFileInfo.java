/*
 * Wraps an NvsAVFileInfo and forwards each query to it. It returns 0 or null when no info is held,
 * as after the no-argument constructor.
 */
package app.common;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;

public class MediaFileInfo {
    private NvsAVFileInfo fileInfo;
    public MediaFileInfo() {
    }

    public MediaFileInfo(NvsAVFileInfo src) {
        this.fileInfo = src;
    }

    public long getAudioStreamDuration(int index) {
        if (isValid(fileInfo)) {
            return fileInfo.getAudioStreamDuration(index);
        }
        return 0;
    }

    public long getDuration() {
        if (isValid(fileInfo)) {
            return fileInfo.getDuration();
        }
        return 0;
    }

    public int getFileType() {
        if (isValid(fileInfo)) {
            return fileInfo.getAVFileType();
        }
        return 0;
    }

    /**
     * Copies the SDK size into a fresh Dimension. Returns null when no info is held.
     */
    public Dimension getVideoDimension(int videoStreamIndex) {
        if (isValid(fileInfo)) {
            NvsSize size = fileInfo.getVideoStreamDimension(videoStreamIndex);
            Dimension dimension = new Dimension();
            dimension.setHeight(size.height);
            dimension.setWidth(size.width);
            return dimension;
        }
        return null;
    }

    public int getVideoRotation(int videoStreamIndex) {
        if (isValid(fileInfo)) {
             return  fileInfo.getVideoStreamRotation(videoStreamIndex);
        }
        return 0;
    }

    public long getDataRate() {
        if (isValid(fileInfo)) {
            return fileInfo.getDataRate();
        }
        return 0;
    }

    /**
     * Returns the SDK rational unchanged, or null without info, so callers must check for null.
     */
    public NvsRational getVideoFrameRate(int videoStreamIndex) {
        if (isValid(fileInfo)) {
            return fileInfo.getVideoStreamFrameRate(videoStreamIndex);
        }
        return null;
    }

    /**
     * Only a null check; every getter runs it on the field before reading.
     */
    public boolean isValid(NvsAVFileInfo info) {
        return info != null;
    }
}
