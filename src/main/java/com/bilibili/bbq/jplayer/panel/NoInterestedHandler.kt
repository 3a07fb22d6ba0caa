/*
 * Connects the no-interest share item to the hosting page, which supplies the context and receives
 * each mark through onFollowChanged with the svid. The fragment must be a VideoViewPageFragment,
 * or both casts throw ClassCastException.
 */
package com.bilibili.bbq.jplayer.panel

import android.content.Context
import androidx.fragment.app.Fragment
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment
import com.bilibili.bbq.share.biz.item.operate.NoInterestedOperateItem

class NoInterestedHandler(private val fragment: Fragment) : NoInterestedOperateItem.NoInterestedHost {
    override fun getHostContext(): Context? {
        return (fragment as VideoViewPageFragment).context
    }

    override fun markNoInterested(svid: Long) {
        (fragment as VideoViewPageFragment).onFollowChanged(svid)
    }
}
