/*
 * Pairs an NvsFx with a weight and an index that starts at -1.
 */
package com.bilibili.bbq.editor.videoeditor.effect.bean

import com.meicam.sdk.NvsFx

class FxSlot {
    var weight = 1
    var fx: NvsFx? = null

    private val noIndex = -1
    var index = noIndex
}
