/*
 * A bare View that draws nothing of its own: each onDraw runs the default drawing, then passes the
 * canvas to onDrawListener if one is set.
 */
package com.bilibili.bbq.editor.videoeditor.transition.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class OverlayDrawView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defAttr: Int = -1
) : View(context, attr, defAttr) {

    var onDrawListener: OnDrawListener? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        onDrawListener?.onDraw(canvas)
    }

    interface OnDrawListener {
        fun onDraw(canvas: Canvas?)
    }
}
