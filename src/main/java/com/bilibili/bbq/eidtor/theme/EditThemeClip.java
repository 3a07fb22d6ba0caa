/*
 * Extends EditNvsClip with the theme applied to the project, a volume setting and a flag for
 * whether the theme's background music is used, which defaults to true.
 */
package com.bilibili.bbq.eidtor.theme;

import androidx.annotation.Keep;

import com.bilibili.bbq.nvsstreaming.EditNvsClip;
import com.bilibili.bbq.nvsstreaming.EditNvsVolume;

/**
 * 视频编辑-主题对应的剪辑
 */
@Keep
public class EditThemeClip extends EditNvsClip {

    private boolean mUseThemeBgm = true;

    private EditTheme mEditTheme;

    private EditNvsVolume mEditNvsVolume;

    public EditTheme getEditTheme() {
        return mEditTheme;
    }

    public void setEditTheme(EditTheme editTheme) {
        mEditTheme = editTheme;
    }

    public EditNvsVolume getEditNvsVolume() {
        return mEditNvsVolume;
    }

    public void setEditNvsVolume(EditNvsVolume editNvsVolume) {
        mEditNvsVolume = editNvsVolume;
    }

    public boolean getUseThemeBgm() {
        return mUseThemeBgm;
    }

    public void setUseThemeBgm(boolean useThemeBgm) {
        mUseThemeBgm = useThemeBgm;
    }

    @Override
    public EditThemeClip clone() {
        EditThemeClip clone = new EditThemeClip();
        // The clone shares the same EditTheme object but gets a new EditNvsVolume built from the
        // current one; mUseThemeBgm is not copied, so the clone starts with true.
        clone.setEditTheme(mEditTheme);
        clone.setEditNvsVolume(new EditNvsVolume(mEditNvsVolume));
        return clone;
    }

}
