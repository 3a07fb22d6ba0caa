/*
 * Turns touches on one effect cell into tap, hold and release callbacks. onTouchEvent hands each
 * event to a GestureDetector, whose callbacks report the tap and the start of a hold. The
 * longPressing flag, set by the hold, lets onTouchEvent report the release only after a hold.
 */
package com.bilibili.bbq.editor.videoeditor.effect.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * One cell of the effect list. A tap reports onEffectItemClick; pressing and holding reports
 * onOneffectLongPress, and lifting the finger after that hold reports onOneffectClick (the effect
 * is previewed while held and applied on release).
 */
class EffectItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface EffectItemClickListener {
        fun onEffectItemClick()
    }

    interface OneffectClickListener {
        fun onOneffectClick()
        fun onOneffectLongPress()
    }

    private var itemClickListener: EffectItemClickListener? = null
    private var pressListener: OneffectClickListener? = null
    private var longPressing = false

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        // The detector does not report a tap up after a long press, so a hold never also fires
        // onEffectItemClick.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            itemClickListener?.onEffectItemClick()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            longPressing = true
            pressListener?.onOneffectLongPress()
        }
    })

    /**
     * One listener of each kind; a later call replaces the earlier one.
     */
    fun setEffectItemClickListener(listener: EffectItemClickListener) {
        itemClickListener = listener
    }

    fun setOneffectClickListener(listener: OneffectClickListener) {
        pressListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        val action = event.actionMasked
        // Cancel counts as release, so a hold cut short by a parent still gets its closing call.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && longPressing) {
            longPressing = false
            pressListener?.onOneffectClick()
        }
        // Always true, so the view keeps receiving the gesture after ACTION_DOWN.
        return true
    }
}
