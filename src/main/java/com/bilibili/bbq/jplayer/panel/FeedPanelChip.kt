/*
 * Panel chip for the Feed scene. It configures the tab padding view and replaces the progress and
 * user-info chips. It also adds a publish-time chip. The progress bar is borrowed from the context
 * when that context implements ProgressOverlay, the space page opens only for a known user id, and
 * the publish time shows only for a positive pubtime.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.ProgressOverlay
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerParam
import com.bilibili.bbq.jplayer.widget.TabPaddingView
import com.bilibili.bbq.utils.misc.CountFormatter
import com.bilibili.lib.router.Router
import java.util.HashMap

class FeedPanelChip(
        currentPageBean: BBQPageBean,
        invokerParam: InvokerParam,
        invokerType: Int,
        isFullscreen: Boolean
) : PanelChip(ChipScenes.Feed, currentPageBean, invokerParam, invokerType, isFullscreen) {

    override fun onViewCreated(container: View) {
        super.onViewCreated(container)
        // The safe call skips configuration when the layout has no such view.
        container.findViewById<TabPaddingView>(R.id.tab_panel_padding_view)?.setType(4)
    }

    override fun onChipMapReady(chipMap: HashMap<Class<out IChip>, IChip?>) {
        super.onChipMapReady(chipMap)
        chipMap[ChipVideoProgress::class.java] = ChipVideoProgressFeed()
        chipMap[ChipUserInfo::class.java] = ChipUserInfoExt()
        chipMap[ChipPublishTime::class.java] = ChipPublishTime()
    }

    override fun isParentalCheckEnabled(): Boolean = false

    inner class ChipVideoProgressFeed : ChipVideoProgress() {

        override fun initVideoProgressBar(container: ViewGroup) {
            (context as? ProgressOverlay)?.let {
                hpbVideoProgress = it.getProgressBar()
                maskView = it.getOverlayView()
            }
        }
    }

    inner class ChipUserInfoExt : ChipUserInfo() {

        override fun openSpacePage() {
            context?.let { cxt ->
                val uid = currentPageBean.originParam?.userInfo?.mid ?: -1L
                if (uid < 0) {
                    return@let
                }

                Router.getGlobal()
                        .with(cxt)
                        .withLong("mid", uid)
                        .open(spaceUrl)
            }
        }

    }

    open inner class ChipPublishTime : IChip {
        private var tvPublishTime: TextView? = null

        override fun initView(container: ViewGroup) {
            tvPublishTime = container.findViewById(R.id.tv_publish_time)
            updateView()
        }

        private fun updateView() {
            // Hidden first so every early return leaves the view hidden.
            tvPublishTime?.visibility = View.GONE
            val originParam = currentPageBean.originParam ?: return
            if (originParam.pubtime <= 0) {
                return
            }

            tvPublishTime?.visibility = View.VISIBLE
            // With a null context the view stays visible but keeps its previous text.
            context?.let {
                tvPublishTime?.text = CountFormatter.formatRelative(originParam.pubtime)
            }
        }
    }
}
