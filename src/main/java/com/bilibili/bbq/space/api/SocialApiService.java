/*
 * Declares GET endpoints for social data: the user center list, importable friends, and a user's
 * follow, fan and block lists. Paged calls pass an opaque cursor string as cursor_next. The
 * relation lists also take the target user's id as up_mid and an access key as a query parameter.
 * Every result arrives wrapped in GeneralResponse.
 */
package com.bilibili.bbq.space.api;

import com.bilibili.okretro.call.ApiCall;
import com.bilibili.bbq.space.bean.ImportFriendsBean;
import com.bilibili.bbq.space.bean.UserCenterBean;
import com.bilibili.bbq.space.bean.UserRelationListBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example")
public interface SocialApiService {
    /**
     * 拉取用户个人中心
     */
    @GET("/qing/feed/user/user_center")
    public ApiCall<GeneralResponse<UserCenterBean>> getUserCenter(@Query("up_mid") long mid);

    /**
     * 拉取导入B站好友信息
     */
    @GET("/qing/user/relation/bilibili/list")
    public ApiCall<GeneralResponse<ImportFriendsBean>> getBilibiliFriends(@Query("cursor_next") String cursor);

    /**
     * 获取关注列表
     */
    @GET("/bbq/app-bbq/user/follow/list")
    public ApiCall<GeneralResponse<UserRelationListBean>> getFollowList(@Query("cursor_next") String cursor,
                                                                        @Query("up_mid")
                                                                        long mid, @Query("access_key")String accessKey);

    /**
     * 获取粉丝列表
     */
    @GET("/bbq/app-bbq/user/fan/list")
    public ApiCall<GeneralResponse<UserRelationListBean>> getFanList(@Query("cursor_next") String cursor,
                                                                     @Query("up_mid") long mid, @Query("access_key")String accessKey);


    /**
     * 获取黑名单列表
     */
    @GET("/bbq/app-bbq/user/black/list")
    public ApiCall<GeneralResponse<UserRelationListBean>> getBlackList(@Query("cursor_next") String cursor,
                                                                       @Query("up_mid") long mid,@Query("access_key")String accessKey);

}
