/*
 * Serves as the delete-video host for the share panel: it returns the host activity and forwards
 * each delete to the page fragment as a delayed selection. It also supplies a result callback that
 * tells FragmentPageCache the page bean changed after a successful share from a list invoker. The
 * fragment must be a VideoViewPageFragment, or deleteVideo throws ClassCastException.
 */
package com.bilibili.bbq.jplayer.panel

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.FragmentPageCache
import app.common.VideoCardItem
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment
import com.bilibili.bbq.share.biz.SharePanelConfig
import com.bilibili.bbq.share.biz.ShareRequest
import com.bilibili.bbq.share.biz.item.operate.DeleteVideoOperateItem

class ShareOperateHandler(private val fragment: Fragment, private val share: PanelChip.ChipShare, private val config: SharePanelConfig, private val item: VideoCardItem, private val hostActivity: FragmentActivity) : DeleteVideoOperateItem.DeleteVideoHost {
    override fun getActivity(): Activity? {
        return hostActivity
    }

    override fun deleteVideo(svid: Long, delay: Long) {
        (fragment as VideoViewPageFragment).scheduleDelayedSelect(svid, delay)
    }

    /**
     * Returns a new callback on each call; that callback does nothing on a failed share, on a
     * non-list invoker param or on an empty data key.
     */
    override fun getCallback(): ShareRequest.ResultCallback? {
        return object : ShareRequest.ResultCallback {
            override fun onResult(ret: Boolean, bean: ShareRequest.ShareBean?) {
                if (ret && share.chip.invokerParam is InvokerDataListParam) {
                    val key = (share.chip.invokerParam as InvokerDataListParam).dataKey
                    if (!TextUtils.isEmpty(key)) {
                        FragmentPageCache.getInstance().notifyPageUpdated(key, 9991, share.chip.pageBean)
                    }
                }
            }
        }
    }
}
