/*
 * Pairs a rendered video path with a list of recording file paths, read and replaced through
 * getters and setters.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RecordVR {
    public RecordVR() {
    }
    /**
     * The caller's list reference is kept as is, so later changes to that list show up through
     * getRecordLPathist.
     */
    public RecordVR(String rendervideoPath, List<String> recordPathist) {
        this.videoPath = rendervideoPath;
        this.recordLPathist = recordPathist;
    }
    private  String videoPath;
    private List<String> recordLPathist;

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
