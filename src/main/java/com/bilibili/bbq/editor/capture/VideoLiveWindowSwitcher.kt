/*
 * Builds the View that displays capture output and keeps it, wrapped in CaptureViewInfo, in the
 * inherited property, using the Context passed at construction. Each call creates a new view
 * rather than reusing the one already stored.
 */
package com.bilibili.bbq.editor.capture

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.View
import com.bilibili.bbq.core.switcher.annotation.SwitchAnnotation
import com.bilibili.bbq.core.switcher.annotation.SwitchMethod
import com.bilibili.bbq.core.switcher.bean.SwitchInfo
import com.bilibili.bbq.core.switcher.switcher.BaseSwitcher
import com.bilibili.bbq.nvs.ui.LiveWindow
import com.bilibili.bbq.utils.misc.PropertieUtils

@SwitchAnnotation(Id = 513732639784325120L)
class VideoLiveWindowSwitcher(private val context: Context) : BaseSwitcher<VideoLiveWindowSwitcher.CaptureViewInfo>() {
    data class CaptureViewInfo(val view: View) : SwitchInfo()

    @SwitchMethod(Id = 513732639784325121L, IsDefault = true)
    private fun initNvs(switchInfo: SwitchInfo) {
        /**
         * When isBmm is true the default method gives a plain GLSurfaceView, otherwise a
         * LiveWindow.
         */
        if (PropertieUtils.isBmm())
            property = CaptureViewInfo(GLSurfaceView(context))
        else {
            val liveWindow = LiveWindow(context)
            // Only the LiveWindow branch sets fillMode; the GLSurfaceView branches leave the view
            // as constructed.
            liveWindow.fillMode = 0
            property = CaptureViewInfo(liveWindow)
        }
    }

    @SwitchMethod(Id = 513732639784325122L)
    private fun initBBEngine(switchInfo: SwitchInfo) {
        property = CaptureViewInfo(GLSurfaceView(context))
    }
}
