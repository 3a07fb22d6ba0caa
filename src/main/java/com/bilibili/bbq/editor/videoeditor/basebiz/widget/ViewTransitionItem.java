/*
 * Serializable record of one transition between two adjacent clips, built by RvObClipView from a
 * divider frame, with clip ids, selection state, theme role, track position and image URL.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.widget;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class ViewTransitionItem implements Serializable {
    public String preBClipId;
    public String nextBClipId;
    public String transitionUUID;
    public boolean isSelected;
    public int selectId = -1;
    public int roleInTheme = 0;
    public int posInRv;
    public String imgUrl;

    public ViewTransitionItem(String pre, String next) {
        preBClipId = pre;
        nextBClipId = next;
    }
}
