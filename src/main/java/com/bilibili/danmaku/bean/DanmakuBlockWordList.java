/*
 * Wraps the filter_words array; a null or empty list makes the list dialog show its empty-guide
 * row.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DanmakuBlockWordList {
    @JSONField(name = "filter_words")
    public List<DanmakuBlockWord> wordList;
}
