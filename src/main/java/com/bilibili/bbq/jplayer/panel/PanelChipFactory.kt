/*
 * Picks the PanelChip subclass for a panel from invokerType. It computes one fullscreen flag from
 * the activity bar height and passes it to whichever chip it builds; the factory keeps no state of
 * its own.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R

import android.app.Activity
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.widget.TabPaddingView

object PanelChipFactory {
    fun createChip(activity: Activity?,
                   currentPageBean: BBQPageBean,
                   invokerParam: InvokerParam,
                   invokerType: Int): PanelChip? {

        // A null activity gives a bar height of 0.
        val activityBarHeight = activity?.resources?.getDimension(R.dimen.bbq_activity_bar_height)?.toInt() ?: 0
        val isFullscreen = TabPaddingView.isKeyboardShowing(activity, activityBarHeight)

        // 2 gives the recommend chip, 32768 the feed chip, and any other value, 0 included, the
        // common chip.
        return when(invokerType){
            2 -> RecommendPanelChip(currentPageBean, invokerParam, invokerType, isFullscreen)
            32768 -> FeedPanelChip(currentPageBean, invokerParam, invokerType, isFullscreen)
            else -> CommonPanelChip(currentPageBean, invokerParam, invokerType, isFullscreen)
        }
    }
}
