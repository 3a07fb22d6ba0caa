/*
 * Keeps the project's single theme as a list of EditThemeClip entries: setEditThemeClip replaces
 * the contents with one clip, and the nullable getters return the clip or its EditTheme at index
 * 0, or null when the list is empty. The convenience getters are excluded from fastjson output, so
 * the list is the serialized state. clone builds a new instance whose list holds a clone of each
 * clip.
 */
package com.bilibili.bbq.eidtor.theme;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import app.common.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑-单个片段主题，（整个项目视频只支持一个主题）
 */
@Keep
public class EditInfoTheme implements Serializable {
    /**
     * Starts empty, so the getters return null until a clip is set.
     */
    private List<EditThemeClip> mEditThemeClipList = new ArrayList<>();

    @JSONField(serialize = false)
    @Nullable
    public EditThemeClip getEditThemeClip() {
        if (CollectionUtils.isEmpty(mEditThemeClipList)) {
            return null;
        }
        return mEditThemeClipList.get(0);
    }

    public void setEditThemeClip(EditThemeClip editThemeClip) {
        // Clears first so the list holds exactly this one clip afterwards.
        mEditThemeClipList.clear();
        mEditThemeClipList.add(editThemeClip);
    }

    public void clear() {
        mEditThemeClipList.clear();
    }

    /**
     * 获取当前主题
     *
     * @return 返回主题，如果null，表示未设置主题
     */
    @JSONField(serialize = false)
    @Nullable
    public EditTheme getCurrentEditTheme() {
        if (CollectionUtils.isEmpty(mEditThemeClipList)) {
            return null;
        }
        return mEditThemeClipList.get(0).getEditTheme();
    }

    @JSONField(serialize = false)
    @Nullable
    public EditThemeClip getCurrentEditThemeClip() {
        if (CollectionUtils.isEmpty(mEditThemeClipList)) {
            return null;
        }
        return mEditThemeClipList.get(0);
    }

    public List<EditThemeClip> getEditThemeClipList() {
        // Returns the live list rather than a copy, so changes made through it are seen by this
        // object.
        return mEditThemeClipList;
    }

    public void setEditThemeClipList(List<EditThemeClip> editThemeClipList) {
        mEditThemeClipList = editThemeClipList;
    }

    @JSONField(serialize = false)
    private List<EditThemeClip> getEditThemeClipClone() {
        List<EditThemeClip> result = new ArrayList<>();
        for (EditThemeClip edit : mEditThemeClipList) {
            result.add(edit.clone());
        }
        return result;
    }

    @Override
    public EditInfoTheme clone() {
        EditInfoTheme clone = new EditInfoTheme();
        clone.setEditThemeClipList(getEditThemeClipClone());
        return clone;
    }

}
