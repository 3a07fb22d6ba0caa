/*
 * Hosts exactly one child fragment in R.id.rootView and swaps it according to a config flag, login
 * state and parental mode. The old flow shows the legacy follow feed. The new flow shows a
 * not-logged-in page, a parental page, the follow video page or a recommendation page.
 * currentFragment records the last child committed, and the retry, load-more and page show/hide
 * callbacks are forwarded to it. Children switch pages through the public methods: the video page
 * calls showRecommendFragment when it has nothing to show, and the recommendation page calls
 * showFollowPage with loaded data.
 */
package com.bilibili.bbq.feed.fragment

import android.os.Bundle
import android.view.View
import app.common.FragmentCallbacks
import app.common.NetworkFragment
import app.common.PageLoadTracker
import app.common.PageStatsProvider
import app.common.PlaybackListener2
import app.common.Statistics
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.feed.FollowFeedFragment
import com.bilibili.bbq.jplayer.bean.BBQFollowPageExpBean
import com.bilibili.bbq.jplayer.panel.PanelChip
import com.bilibili.bbq.main.home.HomeFirstTabFragment
import com.bilibili.bbq.parental.TeensModeManager
import com.bilibili.bbq.utils.misc.GlobalConfigHelper
import com.bilibili.qing.R

class FeedWrapperFragment() : NetworkFragment(), PageStatsProvider, FragmentCallbacks {
    companion object {
        fun newInstance(): FeedWrapperFragment {
            return FeedWrapperFragment()
        }
    }

    /**
     * Set only by setupLegacyFeed, so it stays null in the new-feed flow.
     */
    var legacyFeedFragment: FollowFeedFragment? = null
        private set

    /**
     * The child last passed to replace, or null before any child is shown. It decides where
     * callbacks go and which code getArgs reports.
     */
    var currentFragment: FragmentCallbacks? = null
        private set

    /**
     * Read once on first access, so this instance keeps the same flow even if the config changes
     * later.
     */
    private val isNewFeed by lazy {
        GlobalConfigHelper.getInstance().isSupported()
    }

    // Logged in and parental control off, as seen when the fragment was created
    val isFollowAvailable = !isNotLoggedIn() && !isParentalControlOn()

    override fun getLayoutId() = R.layout.bbq_fragment_new_feed

    /**
     * In the new flow with a logged-in user and parental mode off, no child is added here.
     * currentFragment stays null until onRetry shows the follow page.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        if (!isNewFeed) {
            setupLegacyFeed()
        } else if (isNotLoggedIn()) {
            // The type check keeps an existing page of the same kind instead of replacing it.
            if (currentFragment !is FollowNotLoginFragment) {
                showNotLoggedInFragment()
            }
        } else if (isParentalControlOn()) {
            if (currentFragment !is YoungModeFragment) {
                showParentalFragment()
            }
        }
    }

    /**
     * Unlike the other show methods, this one does not call notifyHomeFragment.
     */
    private fun setupLegacyFeed() {
        legacyFeedFragment = FollowFeedFragment.newInstance()
        // replace removes whatever child is in rootView. commit is asynchronous, so
        // currentFragment is assigned before the child's views exist.
        childFragmentManager.beginTransaction()
                .replace(R.id.rootView, legacyFeedFragment!!)
                .commit()
        currentFragment = legacyFeedFragment as FragmentCallbacks
    }

    private fun showParentalFragment() {
        val parentalFragment = YoungModeFragment.newInstance()
        childFragmentManager.beginTransaction()
                .replace(R.id.rootView, parentalFragment)
                .commit()
        currentFragment = parentalFragment
        notifyHomeFragment()
    }

    fun showRecommendFragment() {
        val recommendFeedFragment = RecommendFeedFragment.newInstance()
        childFragmentManager.beginTransaction()
                .replace(R.id.rootView, recommendFeedFragment)
                .commit()
        currentFragment = recommendFeedFragment
        notifyHomeFragment()
    }

    private fun showFollowFragment(data: BBQFollowPageExpBean?) {
        PageLoadTracker.prepare("follow")
        val newFeedVideoFragment = NewFeedVideoFragment.newInstanceWithBean(data)
        // Passes the stored listener, so a listener set before this page existed still reaches it.
        newFeedVideoFragment.setPositionListener(pageConfig)
        childFragmentManager.beginTransaction()
                .replace(R.id.rootView, newFeedVideoFragment)
                .commit()
        currentFragment = newFeedVideoFragment
        notifyHomeFragment()
    }

    private fun showNotLoggedInFragment() {
        val followNotLoginFragment = FollowNotLoginFragment.newInstance()
        childFragmentManager.beginTransaction()
                .replace(R.id.rootView, followNotLoginFragment)
                .commit()
        currentFragment = followNotLoginFragment
        notifyHomeFragment()
    }

    /**
     * In the legacy flow, data is ignored.
     */
    fun showFollowPage(data: BBQFollowPageExpBean? = null) {
        if (isNewFeed) {
            showFollowFragment(data)
        } else {
            setupLegacyFeed()
        }
    }

    /**
     * A user id of zero or less counts as not logged in.
     */
    private fun isNotLoggedIn() = AccountService.getInstance().userId <= 0

    private fun isParentalControlOn() = TeensModeManager.getInstance().isTeensEnabled()

    /**
     * Login is checked before parental mode, so a logged-out user in parental mode gets the
     * not-logged-in page. Those two branches return without forwarding. Example: the user logs in
     * while FollowNotLoginFragment is shown; the next call finds them logged in with parental mode
     * off, shows the follow page and forwards onRetry to the new NewFeedVideoFragment. A
     * RecommendFeedFragment is kept and simply receives the call.
     */
    override fun onRetry() {
        if (isNewFeed) {
            Statistics.getInstance().onFragmentShow(this)
            when {
                isNotLoggedIn() -> {
                    if (currentFragment !is FollowNotLoginFragment) {
                        showNotLoggedInFragment()
                    }
                    return
                }
                isParentalControlOn() -> {
                    if (currentFragment !is YoungModeFragment) {
                        showParentalFragment()
                    }
                    return
                }
                currentFragment == null || currentFragment is FollowNotLoginFragment || currentFragment is YoungModeFragment -> {
                    showFollowPage()
                }
            }
        }
        currentFragment?.onRetry()
    }

    override fun onLoadMore() {
        if (isNewFeed) {
            // Paired with onFragmentShow in onRetry; in the new flow, load-more reports this page
            // as hidden.
            Statistics.getInstance().onFragmentHide(this)
        }
        currentFragment?.onLoadMore()
    }

    override fun onPageHide() {
        currentFragment?.onPageHide()
    }

    override fun onPageShow() {
        currentFragment?.onPageShow()
    }

    /**
     * Returns "0" for not-logged-in and "1" for recommendations. It returns "2" for every other
     * child, including parental, video and legacy pages. It returns an empty array when no child
     * is shown.
     */
    override fun getArgs(): Array<String> {
        val type = when (currentFragment) {
            null -> return emptyArray()
            is FollowNotLoginFragment -> 0
            is RecommendFeedFragment -> 1
            else -> 2
        }
        return arrayOf(type.toString())
    }

    fun isNewFeedVideoShown() = currentFragment is NewFeedVideoFragment

    /**
     * Only a HomeFirstTabFragment parent is told anything, and it receives true only while the
     * video page is shown.
     */
    private fun notifyHomeFragment() {
        val parent = parentFragment
        if (parent is HomeFirstTabFragment) {
            parent.dispatchParentVisibility(isNewFeedVideoShown())
        }
    }

    override fun getPageName() = "followfullscreen"

    override fun getEventId() = "bbq.followfullscreen.0.0.pv"

    override fun isTrack() = true

    /**
     * Null unless the child is the video page and every link in the chain is non-null.
     */
    fun getPanelChip(): PanelChip? {
        return (currentFragment as? NewFeedVideoFragment)?.currentVideoFragment?.panel?.panelChip
    }

    /**
     * Kept so that video pages created later get the same listener; cleared in onDestroy.
     */
    private var pageConfig: PlaybackListener2? = null

    /**
     * Applies the listener to a video page that is already shown and stores it for later ones.
     */
    fun setPageConfig(pageConfig: PlaybackListener2?) {
        (currentFragment as? NewFeedVideoFragment)?.setPositionListener(pageConfig)
        this.pageConfig = pageConfig
    }

    override fun onDestroy() {
        super.onDestroy()
        pageConfig = null
    }
}
