/*
 * Holds one chosen source video: its path, playback rate, cut flag, duration and a role number.
 * clone builds a separate instance by copying each field.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SelectVideo implements Serializable {
    public String  videoPath;//视频文件的url
    /**
     * Stays at normal speed 1.0 unless a constructor that takes a rate is used.
     */
    public float playRate =1.0f;
    /**
     * Role defaults to 0 and is reachable only through its getter and setter.
     */
    private int mRoleInTheme = 0;
    public boolean isCut ;
    public long duration ;

    public SelectVideo() {

    }

    public SelectVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public SelectVideo(String videoPath, float playRate) {
        this.videoPath = videoPath;
        this.playRate = playRate;
    }

    public SelectVideo(String videoPath, float playRate,boolean isCut,long duration) {
        this.videoPath = videoPath;
        this.playRate = playRate;
        this.isCut = isCut;
        this.duration = duration;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    public void setRoleInTheme(int mRoleInTheme) {
        this.mRoleInTheme = mRoleInTheme;
    }

    @Override
    public SelectVideo clone() {
        // Copies the fields by hand rather than through Object.clone. Any field added later must
        // be copied here too, or the copy keeps that field's default.
        SelectVideo selectVideo = new SelectVideo(this.videoPath);
        selectVideo.playRate = playRate;
        selectVideo.duration = duration;
        selectVideo.isCut = isCut;
        selectVideo.setRoleInTheme(mRoleInTheme);
        return selectVideo;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
