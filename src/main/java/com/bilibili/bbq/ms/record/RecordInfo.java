package com.bilibili.bbq.ms.record;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A voice-over recording: the audio file, the clip it was recorded on and where (capTimeInVideo,
 * capTimeDuration, in the clip's own time), and where it lands on the timeline (inPoint..outPoint,
 * microseconds), with its volume and audio effect.
 */
@Keep
public class RecordInfo implements Serializable, Cloneable {
    public String bClipID;
    public long capTimeInVideo;
    public long capTimeDuration;
    public long inPoint;
    public long outPoint;
    private String path;
    private long trimIn;
    private long trimOut;
    private float volumn = 1f;
    private String fxName;

    public String getPath() {
        return path;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getTrimIn() {
        return trimIn;
    }

    /** The recording plays from trimIn for as long as it lasts on the timeline. */
    public long getTrimOut() {
        return trimOut > 0 ? trimOut : trimIn + (outPoint - inPoint);
    }

    public float getVolumn() {
        return volumn;
    }

    public String getFxName() {
        return fxName;
    }

    @Override
    public RecordInfo clone() {
        try {
            return (RecordInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
