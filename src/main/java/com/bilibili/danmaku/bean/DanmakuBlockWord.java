/*
 * Holds one blocked danmaku word in public fields that fastjson binds, with ctime under the JSON
 * key "ctime"; @Keep stops code shrinking from renaming them.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One word the user blocks in danmaku.
 */
@Keep
public class DanmakuBlockWord {
    public long id;

    public String content;

    @JSONField(name = "ctime")
    public long ctime;

    public DanmakuBlockWord() {
    }

    public DanmakuBlockWord(long id, String content, long ctime) {
        this.id = id;
        this.content = content;
        this.ctime = ctime;
    }
}
