/*
 * Holds a single id field for JSON deserialization, kept when code is shrunk.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

@Keep
public class DanmakuBlockAddResult {
    public long id;
}
