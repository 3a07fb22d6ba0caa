/*
 * Serializable record of a media file's path, duration, cut flag and playback rate.
 */
package com.bilibili.bbq.editor.videoeditor.editdata;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FileInfo implements Serializable {
    private static final String TAG = "FileInfo";
    public long duration;
    public boolean isCut;
    /**
     * Both constructors leave this at 1.0; the one-argument constructor sets only the path.
     */
    public float playRate = 1.0f;

    public FileInfo() {
    }

    public FileInfo(String filePath) {
        this.mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    private String mFilePath;
}
