/*
 * Immutable snapshot of upload speed: bytes remaining out of the total, with speed and time
 * already formatted as strings by whoever creates it.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

@Keep
public class TaskSpeed {

    public final long remainBytes;
    public final long totalbytes;
    public final String speed;
    public final String time;

    public TaskSpeed(long remainBytes, long totalbytes, String speed, String time) {
        this.remainBytes = remainBytes;
        this.totalbytes = totalbytes;
        this.speed = speed;
        this.time = time;
    }
}
