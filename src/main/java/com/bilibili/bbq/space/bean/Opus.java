/*
 * A video item whose upload_status stays 100 when the JSON lacks that key.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

public class Opus extends BBQVideoUrlBean.VideoData {
    @JSONField(name = "upload_status")
    public int uploadStatus = 100;
}
