package com.bilibili.bbq.searchv2.bean;

import androidx.annotation.Keep;

import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;

/**
 * A video card of a discovery category page.
 */
@Keep
public class CardsContentVideoResult extends BBQVideoUrlBean.VideoData implements CardsContentResult {
    /** Whether the card's show event was sent since it last came on screen. */
    private boolean hasShow;

    public boolean getHasShow() {
        return hasShow;
    }

    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }
}
