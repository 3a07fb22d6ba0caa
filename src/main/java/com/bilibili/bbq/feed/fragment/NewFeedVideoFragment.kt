/*
 * Follow-feed video pager that lives inside FeedWrapperFragment and reacts to the callbacks that
 * parent forwards. Its arguments carry an invoker parameter wrapping the follow-page data. When a
 * load completes with no pages, it clears the adapter and asks the parent to switch to the
 * recommendation page, which replaces this fragment.
 */
package com.bilibili.bbq.feed.fragment

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import app.common.FragmentCallbacks
import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean
import com.bilibili.bbq.jplayer.storage.FragmentArgs
import com.bilibili.bbq.jplayer.storage.InvokerNewFeedParam
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment
import com.bilibili.bbq.main.home.HomeFirstTabFragment
import com.bilibili.qing.R

class NewFeedVideoFragment() : VideoViewPageFragment(), FragmentCallbacks {

    companion object {
        fun newInstance(args: Bundle?): NewFeedVideoFragment {
            val newFeedVideoFragment = NewFeedVideoFragment()
            FragmentArgs.setArgument(newFeedVideoFragment, args)
            return newFeedVideoFragment
        }

        /**
         * The parameter is stored under "invoker_video_data"; a null parameter is stored as null.
         */
        fun newInstanceWithParam(param: InvokerParam?): NewFeedVideoFragment {
            val bundle = Bundle()
            bundle.putParcelable("invoker_video_data", param)
            return newInstance(args = bundle)
        }

        fun newInstanceWithBean(data: BBQFollowPageExpBean?) = newInstanceWithParam(InvokerNewFeedParam(data))
    }

    private fun getPageDetector() {
        if (adapter?.count ?: 0 <= 0) {
            reload()
        } else {
            notifyPageSelected(2)
        }
    }

    override fun hasPagination(): Boolean {
        return adapter?.count ?: 0 <= 0
    }

    /**
     * Turns autoplay on and posts the page check to the pager's queue. The check runs directly
     * only when viewPager is null, because a non-null post result, even false, skips the fallback.
     * notifyPageSelected then runs at once, before the posted check.
     */
    override fun onRetry() {
        autoPlay = true
        (viewPager?.post { getPageDetector() }) ?: getPageDetector()
        notifyPageSelected(playbackState)
    }

    /**
     * Turns autoplay off before reporting status 2.
     */
    override fun onLoadMore() {
        autoPlay = false
        notifyPlayerStatus(2)
    }

    override fun onPageHide() {
        pausePlayback()
    }

    override fun onPageShow() {

    }

    override fun showError() {
        super.showError()
        stateLayout.findViewById<TextView>(R.id.errorTextView)?.setTextColor(Color.WHITE)
    }

    /**
     * Re-read on each access. The parent must be a FeedWrapperFragment or the cast fails.
     */
    private val feedWrapperFragment: FeedWrapperFragment
        get() {
            return (parentFragment as FeedWrapperFragment)
        }

    /**
     * Clears the pages before the parent replaces this fragment.
     */
    override fun showRecommendFallback() {
        adapter?.clearPages()
        feedWrapperFragment.showRecommendFragment()
    }

    /**
     * A null adapter counts as zero pages, so it also falls back instead of running the base
     * handling.
     */
    override fun onLoadComplete(isFirstPage: Boolean) {
        if ((adapter?.count ?: 0) == 0) {
            showRecommendFallback()
        } else {
            super.onLoadComplete(isFirstPage)
        }
    }

    /**
     * The grandparent's tab strip is hidden while refreshing and shown again afterwards.
     */
    override fun setRefreshing(refreshing: Boolean): Boolean {
        val returnStatus = super.setRefreshing(refreshing)
        ((parentFragment?.parentFragment) as? HomeFirstTabFragment)?.setTabStripVisible(!refreshing)
        return returnStatus
    }

    /**
     * Reports the playback state only after the base class has started playback.
     */
    override fun startPlayback() {
        super.startPlayback()
        notifyPlayerStatus(playbackState)
    }
}
