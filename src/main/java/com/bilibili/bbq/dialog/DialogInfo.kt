package com.bilibili.bbq.dialog

import com.bilibili.bbq.core.switcher.bean.SwitchInfo

/**
 * 新用戶指引弹窗实验
 * @param index -1 对照组，0 实验组A，1 实验组B
 */
data class DialogInfo(val index: Int) : SwitchInfo()
