/*
 * Mutable holder for one count of bytes left to upload.
 */
package com.bilibili.bbq.upload.videoup.model;

import androidx.annotation.Keep;

@Keep
public class TaskRemainByte {

    public long remainBytes;
}
