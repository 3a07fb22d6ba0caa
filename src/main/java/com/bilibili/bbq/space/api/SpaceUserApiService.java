/*
 * Declares the endpoints behind a user's space page: the profile, uploaded and liked video lists,
 * the region tree, authorization settings, the about page and the notice count. Both video lists
 * take the same cursor_next, up_mid and qn query parameters and decode into OpusListBean.
 * Authorization is read as a list of GrantConfigItemBean and written one grant type at a time.
 */
package com.bilibili.bbq.space.api;

import com.bilibili.okretro.call.ApiCall;
import com.bilibili.bbq.space.bean.AboutPageBean;
import com.bilibili.bbq.space.bean.BiliCenterAuthBean;
import com.bilibili.bbq.space.bean.OpusListBean;
import com.bilibili.bbq.space.bean.RedDotBean;
import com.bilibili.bbq.space.bean.RegionListBean;
import com.bilibili.bbq.space.bean.SpaceUserProfileBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface SpaceUserApiService {
    /**
     * 获取用户信息
     */
    @GET("/bbq/app-bbq/space/user/profile")
    public ApiCall<GeneralResponse<SpaceUserProfileBean>> getUserInfo(@Query("up_mid") long mid);

    /**
     * 拉新的微作列表
     */
    @GET("/bbq/app-bbq/space/sv/list")
    public ApiCall<GeneralResponse<OpusListBean>> getOpusList(@Query("cursor_next") String cursor, @Query("up_mid")
            long mid, @Query("qn") int qn);

    /**
     * 拉取我的点赞列表
     */
    @GET("/bbq/app-bbq/user/like/list")
    public ApiCall<GeneralResponse<OpusListBean>> getLikeList(@Query("cursor_next") String cursor, @Query("up_mid")
            long mid, @Query("qn") int qn);

    /**
     * 获取视频分区列表
     */
    @GET("/bbq/app-bbq/location/all")
    public ApiCall<GeneralResponse<RegionListBean>> getRegionList();

    /**
     * 获取哔哩哔哩个人中心授权
     */
    @GET("qing/user/grant/config/get")
    public ApiCall<GeneralResponse<BiliCenterAuthBean>> getBiliCenterAuth();

    /**
     * 更新个人中心授权
     */
    @POST("qing/user/grant/config/update")
    @FormUrlEncoded
    public ApiCall<GeneralResponse<String>> setBiliCenterAuth(@Field("grant_type") int type, @Field("state") int
            state);

    /**
     * 获取关于页内容
     */
    @GET("/bbq/app-bbq/setting/about_page")
    public ApiCall<GeneralResponse<AboutPageBean>> getAboutInfo();

    /**
     * 获取消息数及红点
     */
    @GET("/bbq/app-bbq/notice/center/num")
    public ApiCall<GeneralResponse<RedDotBean>> getNotice(@Query("access_key") String accessKey);

}
