/*
 * Reuses the player's video data type under a video-detail name, adding nothing.
 */
package com.bilibili.bbq.videodetail.api.bean;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

public class VideoInfoBean extends BBQVideoUrlBean.VideoData {
}
