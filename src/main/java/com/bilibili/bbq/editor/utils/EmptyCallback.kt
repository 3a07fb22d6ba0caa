/*
 * Implements all three item callbacks as no-ops, so an open subclass overrides only the ones it
 * needs.
 */
package com.bilibili.bbq.editor.utils

import app.common.VideoEngineBase

/**
 * 空实现
 *
 */
open class EmptyCallback : VideoEngineBase.ItemListener<Any?>{

    override fun onAdded(item: Any?) {
        // no-op
    }

    override fun onRemoved(item: Any?) {
        // no-op
    }

    override fun onChanged(item: Any?) {
        // no-op
    }
}
