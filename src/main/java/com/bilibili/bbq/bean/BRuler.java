/*
 * Converts linearly between a time and a pixel position along a ruler. Inputs before the ruler's
 * start are clamped to its start.
 */
package com.bilibili.bbq.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 尺子类
 */
@Keep
public class BRuler implements Serializable {

    public int distance;//尺子长度
    public int startOffset;//起始offset
    public long startTimeOffset;//起始时间
    public long duration;//持续时间

    public int time2position(long time) {
        long offsetTime = time - startTimeOffset;
        offsetTime = Math.max(0, offsetTime);
        // For example, with distance 1000, duration 10000, startOffset 50 and startTimeOffset
        // 2000, a time of 4500 maps to 50 + 250 = 300.
        return startOffset + (int) (distance * offsetTime * 1.0f / duration);
    }

    public long position2time(int position) {
        position = Math.max(0, position - startOffset);
        return startTimeOffset + (long) (1.0f * position / distance * duration);
    }
}
