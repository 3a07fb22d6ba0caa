/*
 * Serializable holder for a single file path, marked with Keep; EditStore.generateEditStore reads
 * each one when it copies an editor video list into EditManager.FileInfo entries.
 */
package com.bilibili.bbq.editdata;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class FileInfo implements Serializable {
    private static final String TAG = "FileInfo";

    private String mFilePath;

    public FileInfo() {
    }

    public FileInfo(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }
}
