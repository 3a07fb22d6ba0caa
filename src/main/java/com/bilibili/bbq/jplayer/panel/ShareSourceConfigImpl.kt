package com.bilibili.bbq.jplayer.panel

import android.os.Bundle
import app.common.GuideManager
import app.common.ShareUtils
import app.common.VideoCardItem
import com.bilibili.bbq.share.biz.SharePanelConfig

class ShareSourceConfigImpl(private val item: VideoCardItem, shareItem: VideoCardItem) : SharePanelConfig.ShareCallbackWrapper(shareItem) {

    /**
     * Records the target's share type in GuideManager first; the content bundle comes unchanged from
     * the superclass.
     */
    override fun getShareContent(target: String?): Bundle {
        val guideManager = GuideManager.getInstance()
        guideManager.latestShareType = ShareUtils.getShareType(target)
        return super.getShareContent(target)
    }
}
