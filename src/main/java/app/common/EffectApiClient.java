/*
 * Static helpers that create a service on every call and enqueue one request, so results reach the
 * callback asynchronously rather than being returned. The prop loaders use EffectApi2, while the
 * music loader goes through the capture controller's nested music service.
 */
package app.common;

import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectDetailInfo;
import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectVideoListBean;
import com.bilibili.bbq.editor.bean.BgmDetailBean;
import com.bilibili.bbq.editor.capture.nvscontroller.ItemController;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class EffectApiClient {

    public static void loadEffectVideos(long prop_id, String cursor_next, ApiCallback<EffectVideoListBean> callback) {
        ApiServiceFactory.create(EffectApi2.class).getEffectVideos(prop_id, cursor_next)
                .enqueue(callback);
    }

    public static void loadEffectDetail(long prop_id, ApiCallback<EffectDetailInfo> callback) {
        ApiServiceFactory.create(EffectApi2.class).getEffectDetail(prop_id)
                .enqueue(callback);
    }

    /**
     * Always passes a fixed second argument of 2, the same value MusicApiClient sends as its
     * quality.
     */
    public static void loadBgmDetail(long id, ApiCallback<BgmDetailBean> callback) {
        ApiServiceFactory.create(ItemController.BgmService.class)
                .getPlayInfo(id, 2)
                .enqueue(callback);
    }
}
