/*
 * Empty serializable event that signals by its type alone.
 */
package com.bilibili.bbq.editor.picker.event;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventVideoChooseFinish implements Serializable{
    public EventVideoChooseFinish() {
    }
}
