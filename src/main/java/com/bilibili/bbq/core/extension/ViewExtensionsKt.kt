/*
 * View helpers for toggling visibility, resizing, reading the window position, setting margins
 * selectively and running code after layout. The size and margin helpers return the view, so calls
 * can be chained.
 */
package com.bilibili.bbq.core.extension

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * 判断和转换View是否可显示
 */
inline var View.isVisible
    get() = this.visibility == View.VISIBLE
    set(value) {
        // False means GONE, so a view that reads as not visible may be either INVISIBLE or GONE.
        this.visibility = if (value) View.VISIBLE else View.GONE
    }

inline fun View.makeVisible() {
    this.visibility = View.VISIBLE
}

inline fun View.makeGone() {
    this.visibility = View.GONE
}

inline fun View.invisible() {
    this.visibility = View.INVISIBLE
}

inline fun View.makeInvisible() = invisible()

inline fun View.withHeight(height: Int) = apply {
    // A view without layout params gets MATCH_PARENT by WRAP_CONTENT ones, so only the height is
    // certain; reassigning layoutParams makes the view request a new layout.
    layoutParams = (this.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).also {
        it.height = height
    }
}

inline fun View.withWidth(width: Int) = apply {
    // Same fallback as withHeight; only the width is changed.
    layoutParams = (this.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).also {
        it.width = width
    }
}

/**
 * Returns [x, y] of the view's top-left corner in its window.
 */
inline fun View.locationInWindow() =
    IntArray(2).also { a -> getLocationInWindow(a) }

// Int.MAX_VALUE leaves the corresponding margin unchanged
inline fun View.withMargins(left: Int = Int.MAX_VALUE, top: Int = Int.MAX_VALUE,
                            right: Int = Int.MAX_VALUE, bottom: Int = Int.MAX_VALUE) = apply {
    // The cast throws if the view has no layout params or its params carry no margins.
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
        if (left != Int.MAX_VALUE) {
            this.leftMargin = left
        }
        if (top != Int.MAX_VALUE) {
            this.topMargin = top
        }
        if (right != Int.MAX_VALUE) {
            this.rightMargin = right
        }
        if (bottom != Int.MAX_VALUE) {
            this.bottomMargin = bottom
        }
    }
}

inline fun View.whenLaidOut(once: Boolean = true, crossinline f: () -> Unit) =
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // A pass with a negative measured size is skipped, and the listener stays registered
            // for the next one.
            if (measuredWidth < 0 || measuredHeight < 0) return
            // With once, the listener removes itself before f runs, so f fires only for the first
            // qualifying layout.
            if (once) viewTreeObserver.removeOnGlobalLayoutListener(this)
            f()
        }
    })
