/*
 * Subclass of the player's video data type that adds no fields or behavior.
 */
package com.bilibili.bbq.bbq_biz_aggregation.topic.bean;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

public class EndingTopic extends BBQVideoUrlBean.VideoData {
}
