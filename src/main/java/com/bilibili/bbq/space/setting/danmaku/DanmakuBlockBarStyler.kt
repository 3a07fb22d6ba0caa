/*
 * Restyles the danmaku block dialog's input bar once its content is inflated. It sets a light
 * window background, dark primary text and secondary hint colors, and a black tint on the send
 * button. It relies on mInput already existing when onContentInflated is called.
 */
package com.bilibili.bbq.space.setting.danmaku

import android.content.Context
import android.graphics.Color
import app.common.R
import com.bilibili.danmaku.widget.DanmakuBlockDialog

internal class DanmakuBlockBarStyler(context: Context) : DanmakuBlockDialog(context) {

    override fun onContentInflated() {
        mInput.apply {
            // 设置背景
            setBarBackgroundColor(resources.getColor(R.color.bbq_color_bg_window_light))
            // 设置输入框字体颜色
            setTextColor(resources.getColor(R.color.bbq_text_color_primary_dark))
            // 设置输入框hint颜色
            setHintTextColor(resources.getColor(R.color.bbq_text_color_secondary_dark))

            // 设置发送按钮为暗色
            setSendDrawerTint(Color.BLACK)
        }
    }
}
