/*
 * fetchEffect creates the EffectApi service and enqueues the detail request for id, reporting the
 * outcome to callback.
 */
package app.common;

import com.bilibili.bbq.editor.material.bean.EffectDetailInfo;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class EffectRepository {

    public static void fetchEffect(long id, ApiCallback<EffectDetailInfo> callback) {
        ApiServiceFactory.create(EffectApi.class)
                .getEffectDetail(id)
                .enqueue(callback);
    }
}
