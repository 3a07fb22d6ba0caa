/*
 * Lets a caller turn the Next action on or off.
 */
package com.bilibili.bbq.editor.cloudclip.view

interface NextPageCallback {
    fun setNextEnabled(enabled : Boolean)
}
