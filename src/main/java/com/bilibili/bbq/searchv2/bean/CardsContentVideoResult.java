package com.bilibili.bbq.searchv2.bean;

import androidx.annotation.Keep;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

/**
 * A video card of a discovery category page.
 */
@Keep
public class CardsContentVideoResult extends BBQVideoUrlBean.VideoData implements CardsContentResult {
}
