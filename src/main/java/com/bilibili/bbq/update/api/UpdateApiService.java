/*
 * Declares one GET request that sends the caller's current version code as the version_code query
 * parameter and yields a general response wrapping a setting bean.
 */
package com.bilibili.bbq.update.api;

import com.bilibili.bbq.update.SettingBean;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")

public interface UpdateApiService {
    @GET("/bbq/app-bbq/setting")
    ApiCall<GeneralResponse<SettingBean>> getUpdateInfo(@Query("version_code") int currentVersionCode);
}
