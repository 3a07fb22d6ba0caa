/*
 * A player listener of type 0 that accepts every player tag offered to it.
 */
package com.bilibili.bbq.editor.mediapicker.ui

import app.common.PagePlayerAdapter

internal class PlayerListener : PagePlayerAdapter() {

    override fun getType(): Int = 0

    override fun canHandle(mPlayerTag: Any): Boolean {
        return true
    }
}
