/*
 * Serializable event carrying a list of selected ImageItem entries; the constructor keeps the
 * caller's list reference, so later changes to that list show through.
 */
package com.bilibili.bbq.editor.picker.event;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;

import java.io.Serializable;
import java.util.List;

@Keep
public class EventVideoSelected implements Serializable{

    public final List<ImageItem> orderList;

    public EventVideoSelected(List<ImageItem> imageItemList) {
        this.orderList = imageItemList;
    }
}
