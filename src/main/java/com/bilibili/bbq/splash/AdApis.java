package com.bilibili.bbq.splash;

import androidx.annotation.Keep;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

/**
 * 引导广告相关接口
 */
@BaseUrl("https://api.example")
@Keep
public interface AdApis {

    /**
     * 获得当前的广告信息
     *
     * @return 广告信息
     */
    @GET("/bbq/app-bbq/splash/material/show")
    ApiCall<GeneralResponse<AdInfoBean>> getCurrentAd();

    /**
     * 获得要显示的广告素材列表
     *
     * @return 广告素材列表
     */
    @GET("/bbq/app-bbq/splash/material/list")
    ApiCall<GeneralResponse<List<MaterialBean>>> getMaterialList();
}
