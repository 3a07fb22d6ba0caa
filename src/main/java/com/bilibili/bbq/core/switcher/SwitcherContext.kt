/*
 * Stores a Context set by init; reading context earlier throws.
 */
package com.bilibili.bbq.core.switcher

import android.content.Context

object SwitcherContext {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }
}
