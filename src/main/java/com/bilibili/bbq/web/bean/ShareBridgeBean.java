package com.bilibili.bbq.web.bean;

import androidx.annotation.Keep;

/**
 * What a page hands to the func.share and func.setShare bridges: the card to share and the
 * report data of the share panel.
 */
@Keep
public class ShareBridgeBean {
    public String title;
    public String content;
    public String pic;
    public String url;
    public String copyLinkText;
    public String eventId;
    public String eventName;

    @Override
    public String toString() {
        return "ShareBridgeBean{title=" + title + ", url=" + url + ", eventId=" + eventId + '}';
    }
}
