/*
 * Wraps the bullet_config array; the list dialog reads only the first entry's state to seed its
 * switch row.
 */
package com.bilibili.danmaku.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DanmakuBlockInfoWrapperBean {
    @JSONField(name = "bullet_config")
    public List<DanmakuBlockInfoBean> infoBeanList;
}
