/*
 * Holds an edit's clip list and derives views of it: theme-free lists, drafts and the total
 * duration. fastjson writes only the list, because each derived getter is marked serialize =
 * false. clone copies each clip into a new list.
 */
package com.bilibili.bbq.editor.videoeditor.editdata;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClipDraft;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoTypeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The clips of an edit in timeline order. Clips that a theme adds (title, trailer ...) have a theme
 * role; the ExcludeRoleTheme lists leave them out.
 */
@Keep
public class EditVideoClip implements Serializable, Cloneable {
    private List<BClip> mBClipList = new ArrayList<>();

    public List<BClip> getBClipList() {
        return mBClipList;
    }

    public void setBClipList(List<BClip> bClipList) {
        // Null becomes an empty list, so the loops below never meet null.
        mBClipList = bClipList == null ? new ArrayList<>() : bClipList;
    }

    @JSONField(serialize = false)
    public List<BClip> getBClipListExcludeRoleTheme() {
        List<BClip> list = new ArrayList<>();
        for (BClip clip : mBClipList) {
            // A clip is left out when isSupportedType accepts its theme role.
            if (!VideoTypeUtil.isSupportedType(clip.getRoleInTheme())) {
                list.add(clip);
            }
        }
        return list;
    }

    @JSONField(serialize = false)
    public List<BClip> getBClipListExcludeRoleThemeClone() {
        List<BClip> list = new ArrayList<>();
        for (BClip clip : getBClipListExcludeRoleTheme()) {
            // Cloned per clip, into a list the caller owns.
            list.add(clip.clone());
        }
        return list;
    }

    @JSONField(serialize = false)
    public List<BClipDraft> getBClipDraftList() {
        List<BClipDraft> list = new ArrayList<>();
        for (BClip clip : mBClipList) {
            // Theme clips are included here, unlike in the ExcludeRoleTheme lists.
            list.add(new BClipDraft(clip));
        }
        return list;
    }

    /** The length of the edited video in microseconds: each clip's trimmed length at its speed. */
    @JSONField(serialize = false)
    public long getVideoDuration() {
        long d = 0;
        for (BClip clip : mBClipList) {
            // Theme clips count toward the total too.
            d += clip.getDuration(true);
        }
        return d;
    }

    @Override
    public EditVideoClip clone() {
        // Built clip by clip instead of with super.clone, which would share the list.
        EditVideoClip c = new EditVideoClip();
        for (BClip clip : mBClipList) {
            c.mBClipList.add(clip.clone());
        }
        return c;
    }
}
