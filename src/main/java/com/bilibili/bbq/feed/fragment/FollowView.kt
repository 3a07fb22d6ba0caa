/*
 * Screen callbacks that FollowFeedPresenter uses to deliver follow data or an error and to check
 * visibility.
 */
package com.bilibili.bbq.feed.fragment

import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean
import com.bilibili.bbq.login.bean.RecommendListBean

interface FollowView {

    fun onFollowPageExpLoaded(data: BBQFollowPageExpBean)

    fun onRecommendListLoaded(data: RecommendListBean)

    fun showLoadError()

    fun isShowing() : Boolean
}
