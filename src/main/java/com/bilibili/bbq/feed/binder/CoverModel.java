/*
 * Fluent holder for a cover's URL and placeholder drawable id; setters return this for chaining.
 */
package com.bilibili.bbq.feed.binder;

public final class CoverModel extends ViewBinderBase {
    private int defaultCoverRes;
    private String coverUrl;

    public CoverModel setDefaultCoverRes(int defaultCoverRes) {
        this.defaultCoverRes = defaultCoverRes;
        return this;
    }

    public int getDefaultCoverRes() {
        return defaultCoverRes;
    }

    public CoverModel setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
