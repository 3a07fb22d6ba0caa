/*
 * Serializable holder for the editor's music state: a mode value, the chosen music list, a second
 * list and a theme role. clone gives the copy its own list object but the same BMusic elements, so
 * editing a BMusic through either copy shows in both.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music;

import androidx.annotation.Keep;

import app.common.CollectionUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BMusic;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class EditorMusicInfo implements Serializable, Cloneable {

    public int currentMode = 16;

    public ArrayList<BMusic> bMusicList; // 选择的音频列表


    public ArrayList<BMusic> bMusicListClone = new ArrayList<>();

    private int mRoleInTheme = 0;

    public void setRoleInTheme(int roleInTheme) {
        this.mRoleInTheme = roleInTheme;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    @Override
    public String toString() {
        return "EditorMusicInfo{" +
                "currentMode=" + currentMode +
                ", bMusicList=" + bMusicList +
                '}';
    }

    @Override
    public EditorMusicInfo clone() {
        EditorMusicInfo editorMusicInfo = new EditorMusicInfo();
        editorMusicInfo.currentMode = this.currentMode;
        editorMusicInfo.mRoleInTheme = this.mRoleInTheme;
        ArrayList<BMusic> list = new ArrayList<BMusic>();
        if (CollectionUtils.isNotEmpty(bMusicList)) {
            // ArrayList.clone is shallow, so the elements are shared; when the source is reported
            // empty the copy still gets a new empty list rather than the original one.
            list.addAll((ArrayList<BMusic>) bMusicList.clone());
        }
        editorMusicInfo.bMusicList = list;
        return editorMusicInfo;
    }

}
