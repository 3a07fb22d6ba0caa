/*
 * One row of the block-settings grid: type picks the row kind and its span (type 1 takes one of
 * two columns, other types the full width), state holds the switch value and word the filter word
 * for a type 1 row.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

@Keep
public class DanmakuBlockWrapper {
    /**
     * 0：开关
     * 1：内容词按钮
     * 2：内容词为空
     * 3：错误占位
     */
    public int type = 0;

    public boolean state;

    public DanmakuBlockWord word;

    public DanmakuBlockWrapper() {
    }

    public DanmakuBlockWrapper(int type, boolean state, DanmakuBlockWord word) {
        this.type = type;
        this.state = state;
        this.word = word;
    }
}
