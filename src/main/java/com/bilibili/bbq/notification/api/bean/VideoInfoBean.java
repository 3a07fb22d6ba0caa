/*
 * Reuses the player's video data fields under a notification bean type.
 */
package com.bilibili.bbq.notification.api.bean;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

public class VideoInfoBean extends BBQVideoUrlBean.VideoData {
}
