package com.bilibili.bbq.editor.clip.widget

/**
 * 触发区域
 */
enum class TriggerRegion {
    /**
     * 起始标线
     */
    START,

    /**
     * 结束标线
     */
    END,

    /**
     * 中间滑动的线
     */
    CURSOR,

    /**
     * Handled by the else branches, so it reports as code 2.
     */
    NONE,
}
