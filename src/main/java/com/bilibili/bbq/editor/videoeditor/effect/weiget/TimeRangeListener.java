/*
 * Callback that reports a changed start/end time range or a changed index.
 */
package com.bilibili.bbq.editor.videoeditor.effect.weiget;

public interface TimeRangeListener {
    void onRangeChanged(long startTime, long endTime);
    void onValueChanged(int index);
}
