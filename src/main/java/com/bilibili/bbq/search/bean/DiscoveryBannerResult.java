/*
 * Wraps a list of discovery banners so they can sit among other search result items.
 */
package com.bilibili.bbq.search.bean;

import java.util.List;

public class DiscoveryBannerResult implements SearchResult {
    public final List<DiscoveryBean.BannerBean> banners;

    public DiscoveryBannerResult(List<DiscoveryBean.BannerBean> banners) {
        this.banners = banners;
    }

}
