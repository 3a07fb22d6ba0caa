/*
 * Thumbnail sequence descriptor with a label; getEffectiveSpeed multiplies the private speed by
 * rate, so 2.0 and 0.5 give 1.0.
 */
package com.bilibili.bbq.editor.clip.widget

import com.meicam.sdk.NvsMultiThumbnailSequenceView

class ClipItem(): NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc() {
    var label = ""
    private var speed = 1.0
    var rate = 1.0

    fun setSpeed(speed: Double) {
        this.speed = speed
    }

    fun getEffectiveSpeed(): Double {
        return speed * rate
    }
}
