/*
 * Video data subtype with no added fields of its own.
 */
package com.bilibili.bbq.search.bean;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

public class EndingVideoBean extends BBQVideoUrlBean.VideoData {
}
