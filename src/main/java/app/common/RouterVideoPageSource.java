package app.common;

import android.annotation.SuppressLint;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.net.VideoUrlDataApiService;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;
import com.bilibili.okretro.b_2;
import com.bilibili.okretro.c;

import java.util.List;

import app.common.bwh;
import app.common.bwi;
import app.common.bwk;

/**
 * Page source for one video opened by route. The first load requests it by param.routeId. No
 * refresh request is ever made.
 */
public class RouterVideoPageSource extends BasePageProvider<InvokerRouterParam> {
    public RouterVideoPageSource(InvokerRouterParam param) {
        super(param);
    }

    /**
     * Stays zero until a load delivers pages. It then holds the first page's mSvid and stops
     * further requests.
     */
    long lastSvid = 0;

    @SuppressLint("CheckResult")
    @Override
    bwh<List<BBQPageBean>> createLoadObservable() {
        // At most one successful load reaches the network. A first page whose mSvid is 0 would
        // leave this open.
        if (lastSvid != 0) return bwh.a();

        return bwh.a(new bwk<List<BBQPageBean>>() {
            @Override
            public void a(final bwi<List<BBQPageBean>> emitter) throws Exception {
                // The scheme stays null when the param carries no router.
                String scheme = null;
                if (param.router != null) {
                    scheme = param.router.scheme;
                }
                VideoUrlDataApiService apiService = c.a(VideoUrlDataApiService.class);
                apiService.getVideoBySvid(param.routeId, scheme, ZoomLevels.getInstance().getMaxLevel()).a(new b_2<List<BBQVideoUrlBean.VideoData>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (!emitter.a()) {
                            emitter.a(throwable);
                        }
                    }

                    @Override
                    public void onDataSuccess(List<BBQVideoUrlBean.VideoData> videos) {
                        handleVideos(videos);
                    }

                    private void handleVideos(List<BBQVideoUrlBean.VideoData> videos) {
                        if (!emitter.a()) {
                            List<BBQPageBean> busVideos = toPages(videos);
                            // An empty result emits nothing and leaves lastSvid at 0, so the next
                            // load asks again.
                            if(busVideos.size() > 0) {
                                lastSvid = busVideos.get(0).originParam.mSvid;
                                emitter.a(busVideos);
                            }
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

    @Override
    public List<BBQPageBean> getVideos() {
        return null;
    }
}
