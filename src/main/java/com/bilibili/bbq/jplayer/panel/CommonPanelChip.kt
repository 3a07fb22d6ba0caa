/*
 * Panel chip for the Common scene. It replaces the progress chip with one that takes its bar and
 * mask straight from the panel container by id. It turns off the parental check and turns on
 * struct info.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R

import android.view.ViewGroup
import com.bilibili.bbq.jplayer.bean.BBQPageBean
import com.bilibili.bbq.jplayer.storage.InvokerParam
import java.util.HashMap

internal class CommonPanelChip(
        currentPageBean: BBQPageBean,
        invokerParam: InvokerParam,
        invokerType: Int,
        isFullscreen: Boolean
) : PanelChip(ChipScenes.Common, currentPageBean, invokerParam, invokerType, isFullscreen) {

    override fun onChipMapReady(chipMap: HashMap<Class<out IChip>, IChip?>) {
        super.onChipMapReady(chipMap)
        // The map is keyed by class, so this replaces whatever progress chip the superclass put
        // under that key.
        chipMap[ChipVideoProgress::class.java] = ChipVideoProgressCommon()
    }

    override fun isParentalCheckEnabled(): Boolean = false

    override fun isStructInfoEnabled(): Boolean = true

    inner class ChipVideoProgressCommon : ChipVideoProgress() {

        override fun initVideoProgressBar(container: ViewGroup) {
            hpbVideoProgress = container.findViewById(R.id.hpb_video_progress)
            maskView = container.findViewById(R.id.hpb_video_progress_mask)
        }
    }
}
