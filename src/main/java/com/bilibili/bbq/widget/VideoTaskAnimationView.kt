/*
 * Image view that plays the task frames on demand: each playAnimation call builds a new
 * FrameAnimator over every TaskAnimationFrames entry and starts it.
 */
package com.bilibili.bbq.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bilibili.bbq.core.widget.FrameAnimator

class VideoTaskAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun playAnimation() {
        FrameAnimator(this).apply {
            addFrames(TaskAnimationFrames.frameIds, 80)
            start()
        }
    }
}
