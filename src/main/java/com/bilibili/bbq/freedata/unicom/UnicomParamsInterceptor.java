/*
 * Extends the base request parameters with apptype "2" and a cpid read from FreeDataStorage, for
 * the UnicomApi calls annotated with this interceptor.
 */
package com.bilibili.bbq.freedata.unicom;

import app.common.BaseParamsProvider;
import app.common.FreeDataStorage;

import java.util.Map;

public class UnicomParamsInterceptor extends BaseParamsProvider {

    @Override
    protected void addParams(Map<String, String> params) {
        super.addParams(params);
        params.put("apptype", String.valueOf(2));
        params.put("cpid", FreeDataStorage.getServiceId());
    }
}
