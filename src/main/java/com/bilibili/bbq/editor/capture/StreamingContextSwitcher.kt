/*
 * Chooses the PlayerController used for capture and keeps it, wrapped in StreamingContext, in the
 * inherited property. Its switch and method Ids match VideoLiveWindowSwitcher, whose methods build
 * a GLSurfaceView in exactly the cases where these build NvsCaptureController.
 */
package com.bilibili.bbq.editor.capture

import com.bilibili.bbq.core.switcher.annotation.SwitchAnnotation
import com.bilibili.bbq.core.switcher.annotation.SwitchMethod
import com.bilibili.bbq.core.switcher.bean.SwitchInfo
import com.bilibili.bbq.core.switcher.switcher.BaseSwitcher
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureFxController
import com.bilibili.bbq.editor.capture.nvscontroller.NvsCaptureController
import com.bilibili.bbq.editor.capture.nvscontroller.PlayerController
import com.bilibili.bbq.utils.misc.PropertieUtils

@SwitchAnnotation(Id = 513732639784325120L)
class StreamingContextSwitcher : BaseSwitcher<StreamingContextSwitcher.StreamingContext>() {
    data class StreamingContext(val context: PlayerController) : SwitchInfo()

    @SwitchMethod(Id = 513732639784325121L, IsDefault = true)
    private fun initNvs(switchInfo: SwitchInfo) {
        /**
         * When isBmm is true the default method gives NvsCaptureController, otherwise
         * CaptureFxController.
         */
        if (PropertieUtils.isBmm())
            property = StreamingContext(NvsCaptureController())
        else
            property = StreamingContext(CaptureFxController())
    }

    @SwitchMethod(Id = 513732639784325122L)
    private fun initBBEngine(switchInfo: SwitchInfo) {
        // Ignores isBmm and always builds a new NvsCaptureController.
        property = StreamingContext(NvsCaptureController())
    }

}
