/*
 * Serializable holder for the editor's audio settings: a mode value that starts at 16, a list of
 * music tracks, and a role number kept behind a getter and setter.
 */
package com.bilibili.bbq.ms.music;

import androidx.annotation.Keep;

import com.bilibili.bbq.bean.BMusic;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 音频数据
 */
@Keep
public class EditorMusicInfo implements Serializable {
    public int currentMode = 16;
    public ArrayList<BMusic> bMusicList;

    private  int mRoleInTheme = 0;

    public void setRoleInTheme(int roleInTheme) {
        mRoleInTheme = roleInTheme;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    @Override
    public String toString() {
        // The role value set through setRoleInTheme is left out of this text.
        return "EditorMusicInfo{" +
                "currentMode=" + currentMode +
                ", bMusicList=" + bMusicList +
                '}';
    }
}
