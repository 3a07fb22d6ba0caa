package com.bilibili.bbq.editor.picker.event;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Carries no data. Its arrival alone marks that choosing videos has finished.
 */
@Keep
public class EventVideoChooseFinish implements Serializable{
    public EventVideoChooseFinish() {
    }
}
