package com.bilibili.bbq.editor.videoeditor.editdata;

import androidx.annotation.Keep;

import java.io.Serializable;

/** The duration limits of an edit, in microseconds: the shortest video that may be uploaded and the longest. */
@Keep
public class EditVideoTimeControl implements Serializable {
    private final long uploadVideoDurationMin;
    private final long videoDurationMicrosecondsBoundary;

    public EditVideoTimeControl(long uploadVideoDurationMin, long videoDurationMicrosecondsBoundary) {
        this.uploadVideoDurationMin = uploadVideoDurationMin;
        this.videoDurationMicrosecondsBoundary = videoDurationMicrosecondsBoundary;
    }

    public long getUploadVideoDurationMin() {
        return uploadVideoDurationMin;
    }

    public long getVideoDurationMicrosecondsBoundary() {
        return videoDurationMicrosecondsBoundary;
    }
}
