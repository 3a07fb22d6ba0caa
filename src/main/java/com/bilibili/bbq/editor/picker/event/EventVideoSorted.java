/*
 * Empty serializable event with no fields; it signals by its type alone.
 */
package com.bilibili.bbq.editor.picker.event;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventVideoSorted implements Serializable {

    public EventVideoSorted() {
    }
}
