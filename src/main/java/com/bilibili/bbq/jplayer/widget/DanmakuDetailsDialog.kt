/*
 * A bottom-sheet dialog that reports itself to the shared Statistics instance when shown and when
 * dismissed, giving a fixed event id and page name and passing the video id and danmaku id as
 * tracking arguments.
 */
package com.bilibili.bbq.jplayer.widget

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.common.PageStatsProvider
import app.common.Statistics

class DanmakuDetailsDialog(context: Context) : BottomSheetDialog(context), PageStatsProvider {
    private var svid: Long = 0
    private var danmakuId: Long = 0

    constructor(context: Context, svid: Long, danmakuId: Long) : this(context) {
        this.svid = svid
        this.danmakuId = danmakuId
    }

    override fun show() {
        super.show()
        Statistics.getInstance().onDialogShow(this)
    }

    override fun dismiss() {
        super.dismiss()
        Statistics.getInstance().onDialogHide(this)
    }

    override fun getEventId(): String = "bbq.danmu-details.0.0.pv"

    override fun getPageName(): String = "danmu_details"

    /**
     * With the one-argument constructor both ids stay 0, so the arguments are then "0" and "0".
     */
    override fun getArgs(): Array<String> = arrayOf(svid.toString(), danmakuId.toString())

    override fun isTrack(): Boolean = true
}
