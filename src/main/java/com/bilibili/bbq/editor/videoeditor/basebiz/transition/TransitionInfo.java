package com.bilibili.bbq.editor.videoeditor.basebiz.transition;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * The transition between two clips (by their BClip ids): its package (uuid, file and licence), the
 * material id chosen in the panel and its cover.
 */
@Keep
public class TransitionInfo implements Serializable, Cloneable {
    public String preBClipId;
    public String nextBClipId;
    public String transitionUUID;
    public String transitionFile;
    public String transitionFileLic;
    public String imgUrl;
    public int selectId;
    public int roleInTheme;

    @Override
    public TransitionInfo clone() {
        try {
            return (TransitionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
