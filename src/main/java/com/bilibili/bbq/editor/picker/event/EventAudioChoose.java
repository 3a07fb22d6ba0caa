/*
 * Serializable event carrying a chosen audio file's path, name and seek time; the no-argument
 * constructor leaves them null and zero.
 */
package com.bilibili.bbq.editor.picker.event;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventAudioChoose implements Serializable {
    public String path;
    public String name;
    public long seekTime;

    public EventAudioChoose(String path, String name, long seekTime) {
        this.path = path;
        this.name = name;
        this.seekTime = seekTime;
    }

    public EventAudioChoose() {
    }
}
