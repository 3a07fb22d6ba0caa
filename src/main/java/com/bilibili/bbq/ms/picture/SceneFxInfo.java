package com.bilibili.bbq.ms.picture;

import androidx.annotation.Keep;

import java.io.Serializable;

/** The scene effect (1: pull in, 2: pull out ...) set on one clip, by its BClip id. */
@Keep
public class SceneFxInfo implements Serializable, Cloneable {
    public String bClipId;
    public int type;

    @Override
    public SceneFxInfo clone() {
        try {
            return (SceneFxInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
