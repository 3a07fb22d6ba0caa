/*
 * Wraps one local AudioItem with playing, usable and checked flags; new entries start not playing
 * and usable.
 */
package com.bilibili.bbq.editor.bgm;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.picker.bean.AudioItem;

@Keep
public class BgmLocalEntry {
    AudioItem audioItem;
    boolean isPlaying = false;
    boolean canUse = true;
    boolean checked;

    public BgmLocalEntry(AudioItem audioItem) {
        this.audioItem = audioItem;
    }
}
