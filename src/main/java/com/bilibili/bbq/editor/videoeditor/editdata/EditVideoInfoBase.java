/*
 * Holds the editor's starting data. The time control has no setter here and comes from the
 * four-argument constructor; the gray control is set only through its setter.
 */
package com.bilibili.bbq.editor.videoeditor.editdata;

import androidx.annotation.Keep;

import com.bilibili.bbq.eidtor.graycontrol.EditorGrayControl;

import java.io.Serializable;
import java.util.List;

/** What an edit starts from: who opened the editor, where the videos came from, the videos and the limits. */
@Keep
public class EditVideoInfoBase implements Serializable {
    protected String mCaller;
    protected String mVideoSrc;
    /**
     * Kept by reference, so later changes to the caller's list show here.
     */
    protected List<FileInfo> mVideoList;
    protected EditVideoTimeControl mEditVideoTimeControl;
    protected EditorGrayControl mEditVideoGrayControl;

    /**
     * Leaves every field null; the time control then stays null, since it has no setter.
     */
    public EditVideoInfoBase() {
    }

    public EditVideoInfoBase(String caller, String videoSrc, List<FileInfo> videoList, EditVideoTimeControl editVideoTimeControl) {
        mCaller = caller;
        mVideoSrc = videoSrc;
        mVideoList = videoList;
        mEditVideoTimeControl = editVideoTimeControl;
    }

    public String getCaller() {
        return mCaller;
    }

    public void setCaller(String caller) {
        mCaller = caller;
    }

    public String getVideoSrc() {
        return mVideoSrc;
    }

    public void setVideoSrc(String videoSrc) {
        mVideoSrc = videoSrc;
    }

    public List<FileInfo> getVideoList() {
        return mVideoList;
    }

    /**
     * Replaces the reference; the old list is not changed.
     */
    public void setVideoList(List<FileInfo> videoList) {
        mVideoList = videoList;
    }

    public EditVideoTimeControl getEditVideoTimeControl() {
        return mEditVideoTimeControl;
    }

    public EditorGrayControl getEditVideoGrayControl() {
        return mEditVideoGrayControl;
    }

    public void setEditVideoGrayControl(EditorGrayControl grayControl) {
        mEditVideoGrayControl = grayControl;
    }
}
