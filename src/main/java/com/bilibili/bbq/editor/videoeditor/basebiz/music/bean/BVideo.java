/*
 * Describes one source video: its path, its frame list, the duration of each frame and the total
 * duration. The media file type defaults to 1 and the play rate to 1, normal speed.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class BVideo implements Serializable {
    public String videoPath;
    public List<BFrame> frameList;
    public long frameDuration;
    public long duration;
    public int mediaFileType = 1;
    public float playRate = 1f;
    private int mRoleInTheme = 0;

    public BVideo() {
    }

    public BVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    public void setRoleInTheme(int roleInTheme) {
        this.mRoleInTheme = roleInTheme;
    }
}
