/*
 * Serializable event holding one immutable int type; TYPE_HIDE_ME, zero, is the only value it
 * defines.
 */
package com.bilibili.bbq.editor.picker.event;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventDirChoose implements Serializable {

    public static final int TYPE_HIDE_ME = 0;

    public final int type;

    public EventDirChoose(int type) {
        this.type = type;
    }
}
