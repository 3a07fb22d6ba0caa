/*
 * Shows an author's space inside a pager and reports its state to the host activity through
 * PlaybackListener2, if the activity implements it. Account changes and showQrCode both work out
 * whether the viewer differs from the space's mid, and pass that to updateHostUi, which picks the
 * callback by invoker type. The account listener is added in onCreate and removed in onDestroy.
 * onScroll and onLeave toggle isResumed, which decides whether back presses are consumed.
 */
package com.bilibili.bbq.main.home

import android.os.Bundle
import app.common.BackHandleable
import app.common.ListRefreshCallback
import app.common.PageLoadTracker
import app.common.PlaybackListener2
import app.common.Statistics
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.baseui.widget.viewpage.PageChangeDispatcher
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.storage.InvokerSpaceParam
import com.bilibili.bbq.space.AuthorSpaceFragment

class SpaceFragment : AuthorSpaceFragment(), BackHandleable, ListRefreshCallback, PageChangeDispatcher.DispatchListener {

    private var invokerParam: InvokerParam? = null
    var mid = 0L
    private var isResumed = false
    private var pageTracker: PageLoadTracker? = null

    /**
     * Null when the activity does not implement the interface, so every callback through it
     * becomes a no-op.
     */
    val playbackListener: PlaybackListener2?
        get() {
            val activity = activity
            return if (activity is PlaybackListener2) activity else null
        }

    private val accountListener = AccountService.AccountChangedListener {
        val owerMid = mid
        val mid = AccountService.getInstance().getUserId()
        // The field mid is read before the local mid shadows it; e.g. space 42 and user 42 pass
        // false, while no user passes true.
        updateHostUi(mid == null  || owerMid != mid)
    }

    fun setInvokerParam(param: InvokerParam?) {
        this.invokerParam = param
    }

    private fun updateHostUi(verify: Boolean) {
        val param = invokerParam
        // Invoker type 2 reports the inverted flag as buffering; every other case reports it
        // unchanged as loading.
        if (param != null && param.type == 2) {
            val listener = playbackListener
            listener?.onBufferingChanged(!verify)
        } else {
            val listener = playbackListener
            listener?.onLoadingChanged(verify)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoadListener(this)
        AccountService.getInstance().addAccountChangedListener(accountListener)
    }

    override fun onSelect() {
        PageLoadTracker.prepare("spaces")
        pageTracker = PageLoadTracker.resume("spaces")
        // A space mid of 0 only resets the page tracker and loads nothing.
        if (mid != 0L) {
            updateMid(mid)
            updateMidAndRefresh(mid)
        }
    }

    override fun handleBackPressed(): Boolean {
        // Back is consumed only between onScroll and onLeave.
        if (isResumed) {
            val listener = playbackListener
            listener?.onControlsVisibilityChanged(true)
            return true
        }
        return false
    }

    override fun goBack() {
        handleBackPressed()
    }

    override fun onScroll() {
        isResumed = true
        Statistics.getInstance().onFragmentShow(this)
    }

    override fun onLeave() {
        isResumed = false
        val userProfile = userInfo
        if (userProfile != null) {
            val listener = playbackListener
            listener?.onPositionChanged(mid,userProfile.followState)
        }
    }

    fun showQrCode() {
       val currentAccountMid = AccountService.getInstance().getUserId()
       val newIntentSpaceMid = this.mid
       // Example: no user, mid 7 and an InvokerSpaceParam with upMid 7 give no reset and
       // updateHostUi(false); a mid of 0 never resets.
       var refreshSpace = currentAccountMid == null || currentAccountMid != newIntentSpaceMid
       if (refreshSpace) {
         val param = invokerParam
         if (param is InvokerSpaceParam) {
           if (param.upMid == mid) {
             refreshSpace = false
           }
         }
         if (mid == 0L) {
           refreshSpace = false
         }
       }
       if (refreshSpace) {
         resetSpace()
       }
       updateHostUi(refreshSpace)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountService.getInstance().removeAccountChangedListener(accountListener)
    }

    override fun onSettle() {}

    override fun onLoginConfirmed() {
        // pageTracker is set only in onSelect, so these login callbacks do nothing before the
        // first selection.
        pageTracker?.stop()
    }

    override fun onLoginDismissed() {
        pageTracker?.pause()
    }

    companion object {
        fun newInstance(mid: Long): SpaceFragment {
            val args = Bundle()
            args.putLong("mid", mid)
            val fragment = SpaceFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
