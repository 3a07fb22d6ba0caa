/*
 * Binds the discovery banner carousel. bind drops banner entries that have no picture, sizes each
 * image URL for the screen width, and hands the list to a BBQBanner together with click and
 * page-change listeners. Each page shown and each click with a target sends a TrackEvent carrying
 * the 1-based slot, id and title. Attaching and detaching the row start and stop the banner's
 * auto-scroll, so the banner scrolls while the row is on screen and stops when it leaves.
 */
package com.bilibili.bbq.search.binder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.viewpager.widget.ViewPager;

import app.common.BaseItemBinder;
import app.common.BaseViewHolder;
import app.common.ButterKnifeViewHolder;
import app.common.DensityUtils;
import app.common.ItemBinder;

import com.bilibili.bbq.search.bean.BannerItem;
import com.bilibili.bbq.search.bean.DiscoveryBannerResult;
import com.bilibili.bbq.search.bean.DiscoveryBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CoordinateFormatter;
import com.bilibili.bbq.widget.BBQBanner;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerBinder extends BaseItemBinder<DiscoveryBannerResult, ButterKnifeViewHolder> {
    @Override
    public void bind(DiscoveryBannerResult recommend, ButterKnifeViewHolder holder, List<ItemBinder<? super DiscoveryBannerResult, ? extends BaseViewHolder>> binders, int position, List<Object> payloads) {
        super.bind(recommend, holder, binders, position, payloads);
        BBQBanner banner = (BBQBanner) holder.findViewById(R.id.banner);
        // A raw list is used because BBQBanner receives its items as BannerItem objects, and the
        // page listener casts them back.
        List data = new ArrayList<>();
        List<DiscoveryBean.BannerBean> originData = recommend.banners;

        Context ctx = holder.itemView.getContext();
        int screenWidth = DensityUtils.getScreenWidth(ctx);
        int padding = DensityUtils.dip2px(ctx, 30.0F);
        // Worked example: a 1080 px wide screen at density 3 gives padding 90, so the width is
        // 990, and the height is (int)(990 / 2.18) = 454.
        int imageWidth = screenWidth - padding;
        // banner images use a fixed 2.18:1 aspect ratio
        int imageHeight = (int) (imageWidth * 1.0f / 2.18F);
        for (int i = 0; i < originData.size(); i++) {
            // Null entries and entries with an empty pic are skipped, but the loop index i is
            // still stored, so tracking reports the entry's slot in the server list and not its
            // slot in the filtered list.
            if (originData.get(i) == null || TextUtils.isEmpty(originData.get(i).pic)) {
                continue;
            }
            data.add(new BannerItem(originData.get(i).id, CoordinateFormatter.formatCoordinate(imageWidth, imageHeight, originData.get(i).pic), originData.get(i).name, originData.get(i).scheme,i));
        }
        // Radius and items are set again on every bind, because a recycled holder may still hold
        // another result's banners.
        banner.setRadius(0);
        banner.setBannerItems(data);
        // The lambda captures this banner, so the click handler can take the Context for
        // navigation from the banner.
        banner.setOnBannerClickListener(item -> onBannerClick(banner, item));
        banner.getPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index is wrapped with the modulo, so a pager position past the list end
                // maps back to an item. With 3 items, position 4 gives index 1.
                BannerItem item = (BannerItem) data.get(position%data.size());
                new TrackEvent.Builder().setEventId("bbq.discover.banner.0.show")
                        .setType(EventType.EVENT_TYPE_SHOW)
                        .withArg5(item.position+1)
                        .withArg6(item.id)
                        .withArg7(item.title)
                        .build()
                        .send();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });
        // The first banner's show event is sent at bind time, apart from the page-change callback.
        int size = data.size();
        if (size > 0) {
            BannerItem item = (BannerItem) data.get(0);
            new TrackEvent.Builder().setEventId("bbq.discover.banner.0.show")
                    .setType(EventType.EVENT_TYPE_SHOW)
                    .withArg5(item.position+1)
                    .withArg6(item.id)
                    .withArg7(item.title)
                    .build()
                    .send();
            // Auto-scroll is started only when there are at least two items. post defers the start
            // until the banner's message queue runs, after bind has returned.
            if (size > 1) {
                banner.post(banner::startAutoScroll);
            }
        }
    }

    /**
     * A click on an item that is not a BannerItem, or that has an empty subtitle, neither
     * navigates nor sends a click event.
     */
    private void onBannerClick(BBQBanner banner, BBQBanner.Item item) {
        if (item instanceof BannerItem) {
            BannerItem data = (BannerItem) item;
            if (!TextUtils.isEmpty(data.subtitle)) {
                openUrl(banner.getContext(), data.subtitle);
                new TrackEvent.Builder().setEventId("bbq.discover.banner.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(data.position+1)
                        .withArg6(data.id)
                        .withArg7(data.title)
                        .build()
                        .send();
            }
        }
    }

    /**
     * The string is parsed as a URI and opened with ACTION_VIEW, so the system picks the activity
     * from its scheme.
     */
    private void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * The null check lets holders without a banner view pass through.
     */
    @Override
    public void onViewAttached(BaseViewHolder holder) {
        super.onViewAttached(holder);
        BBQBanner banner = (BBQBanner) holder.findViewById(R.id.banner);
        if (banner != null) {
            banner.startAutoScroll();
        }
    }

    /**
     * Auto-scroll is stopped when the row leaves the window, so an off-screen banner stops turning
     * pages.
     */
    @Override
    public void onViewDetached(BaseViewHolder holder) {
        super.onViewDetached(holder);
        BBQBanner banner = (BBQBanner) holder.findViewById(R.id.banner);
        if (banner != null) {
            banner.stopAutoScroll();
        }
    }
}
