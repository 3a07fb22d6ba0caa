package com.bilibili.bbq.editor.capture.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The speed bar of capture and clip: five speeds from very slow to very fast. A tap asks the
 * listener (speed index, new speed, previous speed); the choice is kept only when it answers true.
 * toggle() shows or hides the bar with a fade, and [animating] is true meanwhile.
 */
class VideoSpeedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    @JvmField
    var animating = false
    private var selected = DEFAULT_INDEX
    private var listener: ((Int, Double, Double) -> Boolean)? = null
    private val items = ArrayList<TextView>()

    init {
        orientation = HORIZONTAL
        for (i in SPEEDS.indices) {
            val item = TextView(context)
            item.text = LABELS[i]
            item.gravity = Gravity.CENTER
            item.setOnClickListener { select(i) }
            addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            items.add(item)
        }
        render()
    }

    fun setOnSelectedListener(listener: ((Int, Double, Double) -> Boolean)?) {
        this.listener = listener
    }

    private fun select(index: Int) {
        if (index == selected) {
            return
        }
        if (listener?.invoke(index, SPEEDS[index], SPEEDS[selected]) == false) {
            return
        }
        selected = index
        render()
    }

    /** Shows the speed nearest to the given one, without asking the listener. */
    fun setSpeed(speed: Number) {
        var best = DEFAULT_INDEX
        for (i in SPEEDS.indices) {
            if (Math.abs(SPEEDS[i] - speed.toDouble()) < Math.abs(SPEEDS[best] - speed.toDouble())) {
                best = i
            }
        }
        selected = best
        render()
    }

    /** Shows the choice afresh; the speed in force stays chosen, as the next choice's previous speed. */
    fun reset() {
        render()
    }

    fun isVisible(): Boolean = visibility == View.VISIBLE

    fun toggle() {
        val show = visibility != View.VISIBLE
        animating = true
        if (show) {
            alpha = 0f
            visibility = View.VISIBLE
        }
        animate().alpha(if (show) 1f else 0f).setDuration(200).withEndAction {
            if (!show) {
                visibility = View.GONE
            }
            animating = false
        }.start()
    }

    private fun render() {
        for (i in items.indices) {
            items[i].setTextColor(if (i == selected) Color.BLACK else Color.WHITE)
            items[i].setBackgroundColor(if (i == selected) Color.WHITE else Color.TRANSPARENT)
        }
    }

    companion object {
        private val SPEEDS = doubleArrayOf(1.0 / 3, 0.5, 1.0, 2.0, 3.0)
        private val LABELS = arrayOf("极慢", "慢", "标准", "快", "极快")
        private const val DEFAULT_INDEX = 2
    }
}
