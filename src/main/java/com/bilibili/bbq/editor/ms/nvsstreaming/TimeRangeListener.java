package com.bilibili.bbq.editor.ms.nvsstreaming;

/** Told the position and the total duration (microseconds) each time the timeline is sought. */
public interface TimeRangeListener {
    void onTimeRangeChanged(long timestamp, long totalDuration);
}
