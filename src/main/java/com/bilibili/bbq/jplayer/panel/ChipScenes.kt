/*
 * Pairs each panel scene with a layout resource id.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.qing.R


enum class ChipScenes(val layoutId: Int) {
    Common(R.layout.bbq_fragment_control_panel_common),
    Recommend(R.layout.bbq_fragment_control_panel_recommend),
    Feed(R.layout.bbq_fragment_control_panel_feed)
}
