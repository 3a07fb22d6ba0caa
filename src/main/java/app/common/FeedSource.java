package app.common;

import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerFeedParam;

import java.util.List;

import app.common.bwh;
import app.common.bwi;
import app.common.bwk;

/**
 * Loading goes through FollowFeedLoader.loadNext, so this shares that loader's static cursor and
 * card list with its other users.
 */
public class FeedSource extends BasePageProvider<InvokerFeedParam> {
    public FeedSource(InvokerFeedParam param) {
        super(param);
    }

    @Override
    bwh<List<BBQPageBean>> createLoadObservable() {
        return bwh.a(new bwk<List<BBQPageBean>>() {
            @Override
            public void a(final bwi<List<BBQPageBean>> emitter) {
                FollowFeedLoader.loadNext(new FollowFeedLoader.PageListener() {
                    @Override
                    public void onPage(boolean refresh, boolean notify, BBQFollowPageBean page) {
                        if (!emitter.a()) {
                            List<BBQPageBean> videos = null;
                            if (page != null && page.list != null) {
                                // Only this page's cards are flattened; a page without a list is
                                // emitted as null.
                                videos = FollowFeedLoader.flattenVideos(page.list);
                            }
                            emitter.a(videos);
                        }
                    }

                    @Override
                    public void onPageError(boolean notify, Throwable e) {
                        if (!emitter.a()) {
                            emitter.a(e);
                        }
                    }
                });
            }
        });
    }

    @Override
    bwh<List<BBQPageBean>> createRefreshObservable() {
        return bwh.a();
    }

    /**
     * Returns every card loaded so far, not just the last page.
     */
    @Override
    public List<BBQPageBean> getVideos() {
        return FollowFeedLoader.getVideos();
    }
}
