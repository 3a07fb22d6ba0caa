/*
 * Pairs a video path with a list of recorded path strings.
 */
package com.bilibili.bbq.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 记录VR录制的实体类
 */
@Keep
public class RecordVR {
    private String videoPath;
    private List<String> recordLPathist;

    public RecordVR() {
    }

    /**
     * Stores the given list reference as it is, so later changes to the caller's list show through
     * the getter.
     */
    public RecordVR(String videoPath, List<String> recordLPathist) {
        this.videoPath = videoPath;
        this.recordLPathist = recordLPathist;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<String> getRecordLPathist() {
        return recordLPathist;
    }

    public void setRecordLPathist(List<String> recordLPathist) {
        this.recordLPathist = recordLPathist;
    }
}
