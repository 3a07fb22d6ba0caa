/*
 * Converts between timeline milliseconds and ruler pixel positions on a straight-line scale where
 * distance pixels span duration milliseconds, starting from startOffset and startTimeOffset.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 时间轴标尺对象
 */

@Keep
public class BRuler implements Serializable{
    public int startOffset;
    public int distance;
    public long duration;
    public long startTimeOffset;

    public int time2position(long ms){
        long tms = Math.max(0,ms - startTimeOffset);
        // Times before startTimeOffset clamp to startOffset; for example, startOffset 10, distance
        // 100, duration 2000, startTimeOffset 0 and ms 500 give 10 + 25 = 35.
        return startOffset + (int)(distance * tms * 1.0f / duration);
    }

    public long position2time(int position){
        int tposition = Math.max(0,position - startOffset);
        return startTimeOffset + (long)(tposition * 1.0f/distance * duration);
    }
}
