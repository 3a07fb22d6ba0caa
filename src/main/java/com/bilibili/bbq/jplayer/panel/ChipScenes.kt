package com.bilibili.bbq.jplayer.panel

import app.common.AppResIds

/**
 * Each scene carries the layout resource id of its control panel.
 */
enum class ChipScenes(val layoutId: Int) {
    Common(AppResIds.layout.bbq_fragment_control_panel_common),
    Recommend(AppResIds.layout.bbq_fragment_control_panel_recommend),
    Feed(AppResIds.layout.bbq_fragment_control_panel_feed)
}
