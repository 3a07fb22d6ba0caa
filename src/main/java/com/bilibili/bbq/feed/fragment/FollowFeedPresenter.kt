/*
 * Loads the follow feed's data and passes it to the FollowView held by the WeakRefHolder base.
 * loadFollowPageExp asks FeedActions for follow-page content. If that fails or returns an empty
 * list, it falls back to loadRecommendList. If that also fails or is empty, the view is told to
 * show a load error. One loading flag is shared by both requests, so only one runs at a time.
 */
package com.bilibili.bbq.feed.fragment

import app.common.WeakRefHolder
import com.bilibili.bbq.feed.repository.FeedActions
import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean
import com.bilibili.bbq.login.bean.RecommendListBean
import app.common.ApiCallback

class FollowFeedPresenter : WeakRefHolder<FollowView>() {

    /**
     * Set when a request starts and cleared in the callbacks; any call made while it is true
     * returns without queueing.
     */
    private var loading = false

    fun loadFollowPageExp() {
        if (loading) return
        loading = true
        FeedActions.loadFollowPageExp(object : ApiCallback<BBQFollowPageExpBean>() {
            override fun onDataSuccess(data: BBQFollowPageExpBean?) {
                handleFollowPageExp(data)
            }

            private fun handleFollowPageExp(data: BBQFollowPageExpBean?) {
                // Cleared before the empty check so that onError's fallback call to
                // loadRecommendList is not stopped by the loading guard.
                loading = false
                if (data?.list.isNullOrEmpty()) {
                    onError(IllegalArgumentException("empty data"))
                    return
                }
                value.onFollowPageExpLoaded(data!!)
            }

            override fun onError(t: Throwable) {
                loading = false
                loadRecommendList()
            }

            // Returns false only when the held view says it is not showing; a missing view gives
            // true.
            override fun isCancel(): Boolean {
                loading = false
                val view = reference?.get()
                if (view?.isShowing() == false) {
                    return false
                }
                return true
            }

        })
    }

    fun loadRecommendList() {
        if (loading) return
        loading = true
        FeedActions.loadRecommendUsers(object : ApiCallback<RecommendListBean>() {
            override fun onDataSuccess(data: RecommendListBean?) {
                handleRecommendList(data)
            }

            private fun handleRecommendList(data: RecommendListBean?) {
                // An empty or null list is routed through onError, so the view gets showLoadError
                // instead of data.
                loading = false
                if (data?.list.isNullOrEmpty()) {
                    onError(IllegalStateException("empty data"))
                    return
                }
                value.onRecommendListLoaded(data!!)
            }

            override fun onError(t: Throwable) {
                loading = false
                value.showLoadError()
            }

            override fun isCancel(): Boolean {
                val view = reference?.get()
                if (view?.isShowing() == false) {
                    return false
                }
                return true
            }

        })
    }

}
