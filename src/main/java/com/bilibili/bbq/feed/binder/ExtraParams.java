/*
 * Holds an optional title, followed flag, spm id and session id for a binder item. Each setter
 * returns this, so calls can be chained.
 */
package com.bilibili.bbq.feed.binder;

public final class ExtraParams extends BaseItemModel {
    private String title;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and getFollowed returns it as
     * stored.
     */
    private Boolean followed;
    private String spmId;
    private String sessionId;

    public ExtraParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ExtraParams setFollowed(Boolean followed) {
        this.followed = followed;
        return this;
    }

    public Boolean getFollowed() {
        return followed;
    }

    public ExtraParams setSpmId(String spmId) {
        this.spmId = spmId;
        return this;
    }

    public String getSpmId() {
        return spmId;
    }

    public ExtraParams setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public String getSessionId() {
        return sessionId;
    }
}
