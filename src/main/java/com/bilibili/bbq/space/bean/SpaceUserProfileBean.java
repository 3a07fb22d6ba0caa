/*
 * Extends the account profile with data for the space page: description lines, the viewer's follow
 * state, a paging cursor, counts of videos, likes, follows, fans and exposures, and two jump URLs.
 * UserRelationListBean also uses it as its element type, so follow, fan and block lists decode
 * each user into this shape.
 */
package com.bilibili.bbq.space.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.account.bean.ProfileBean;

import java.util.List;

public class SpaceUserProfileBean extends ProfileBean {

    /**
     * 用户描述
     */
    @JSONField(name = "user_desc")
    public List<String> userDesc;

    /**
     * 当前用户关注该用户的状态
     */
    @JSONField(name = "follow_state")
    public int followState;

    /**
     * 拉取下一页的key
     */
    @JSONField(name = "cursor_value")
    public String cursorValue;

    /**
     * 微作数
     */
    @JSONField(name = "sv")
    public int svCount;

    /**
     * like and liked are separate JSON keys, mapped to likeCount and likedCount respectively.
     */
    @JSONField(name = "like")
    public int likeCount;

    @JSONField(name = "liked")
    public int likedCount;

    /**
     * 关注数
     */
    @JSONField(name = "follow")
    public int followCount;

    /**
     * 粉丝数
     */
    @JSONField(name = "fan")
    public int fanCount;

    /**
     * 曝光数
     */
    @JSONField(name = "expose")
    public int exposeCount;

    /**
     * 跳转native url
     */
    @JSONField(name = "native_url")
    public String nativeUrl;

    /**
     * 跳转h5 url
     */
    @JSONField(name = "h5_url")
    public String h5Url;

    /**
     * Prints only the fields declared here, under m-prefixed labels, and leaves out everything
     * inherited from ProfileBean.
     */
    @Override
    public String toString() {
        return "SpaceUser{" +
                "mUserDesc=" + userDesc +
                ", mFollowState=" + followState +
                ", mCursorValue='" + cursorValue + '\'' +
                ", mSV=" + svCount +
                ", mLike=" + likeCount +
                ", mLiked=" + likedCount +
                ", mFollow=" + followCount +
                ", mFan=" + fanCount +
                ", mExpose=" + exposeCount +
                ", mNativeUrl='" + nativeUrl + '\'' +
                ", mH5Url='" + h5Url + '\'' +
                '}';
    }


}
