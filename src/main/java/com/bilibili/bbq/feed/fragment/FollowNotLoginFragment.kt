/*
 * Shows a placeholder page to users who are not logged in. Its button opens the login screen for a
 * result and logs a click event. When login returns RESULT_OK, the parent FeedWrapperFragment is
 * asked to switch to the follow page. The page, retry and load-more callbacks do nothing.
 */
package com.bilibili.bbq.feed.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.common.FragmentCallbacks
import app.common.NetworkFragment
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.lib.router.Router
import com.bilibili.qing.R

class FollowNotLoginFragment : NetworkFragment(), FragmentCallbacks {

    companion object {
        /**
         * Checked in onActivityResult to tell the login result apart from other activity results.
         */
        private const val REQUEST_CODE = 2233
        fun newInstance() = FollowNotLoginFragment()
    }

    override fun getLayoutId(): Int = R.layout.bbq_view_follow_not_login_mode

    override fun onPageShow() {
    }

    override fun onPageHide() {
    }

    override fun onRetry() {
    }

    override fun onLoadMore() {
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_not_login_mode_button)?.setOnClickListener {
            Router.getGlobal().with(this@FollowNotLoginFragment).setRequestCode(REQUEST_CODE)
                .open("activity://bbq/login")
            trackEvent("bbq.followfullscreen.login.btn.click", EventType.EVENT_TYPE_CLICK) {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled login, leaves the page as it is. The parent must
        // be a FeedWrapperFragment, or the cast throws.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            (parentFragment as FeedWrapperFragment).showFollowPage()
        }
    }
}
