package com.bilibili.bbq.aggregation.topic.bean;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

/**
 * 没有更多话题
 */
public class EndingTopic extends BBQVideoUrlBean.VideoData {
}
