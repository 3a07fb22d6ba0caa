/*
 * Shows the young-mode page in the follow tab. Its exit button opens the parental screen with
 * isClosePage set to false and waits for a result. On RESULT_OK, the parent FeedWrapperFragment is
 * asked to show the follow page. The page, retry and load-more callbacks are empty.
 */
package com.bilibili.bbq.feed.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.common.FragmentCallbacks
import app.common.NetworkFragment
import com.bilibili.lib.router.Router
import com.bilibili.qing.R

class YoungModeFragment : NetworkFragment(), FragmentCallbacks {

    companion object {
        private const val REQUEST_CODE = 2233
        fun newInstance() = YoungModeFragment()
    }

    override fun getLayoutId(): Int = R.layout.bbq_view_follow_young_mode

    override fun onPageShow() {
    }

    override fun onPageHide() {
    }

    override fun onRetry() {
    }

    override fun onLoadMore() {
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.young_mode_exit)?.setOnClickListener {
            Router.getGlobal()
                .with(this@YoungModeFragment)
                .withBoolean("isClosePage",false)
                .setRequestCode(REQUEST_CODE)
                .open("activity://bbq/parental")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for this fragment's own request code with RESULT_OK switches pages. The
        // parent must be a FeedWrapperFragment, or the cast throws.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            (parentFragment as FeedWrapperFragment).showFollowPage()
        }
    }
}
