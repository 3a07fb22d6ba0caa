/*
 * Assigns the new-user guide experiment group: each SwitchMethod handler stores a DialogInfo whose
 * index is -1 for the IsDefault control, 0 for group A and 1 for group B.
 */
package com.bilibili.bbq.dialog

import com.bilibili.bbq.core.switcher.annotation.SwitchAnnotation
import com.bilibili.bbq.core.switcher.annotation.SwitchMethod
import com.bilibili.bbq.core.switcher.bean.SwitchInfo
import com.bilibili.bbq.core.switcher.switcher.BaseSwitcher

/**
 * 新用戶指引弹窗实验
 */
@SwitchAnnotation(Id = 467439199320915968L)
class NewUserGuidedDialogSwitcher : BaseSwitcher<DialogInfo>() {

    @SwitchMethod(Id = 467439199320915969L, IsDefault = true)
    // 对照组: index -1
    private fun initControlGroup(switchInfo: SwitchInfo) {
        property = DialogInfo(-1)
    }

    @SwitchMethod(Id = 467439199320903680L)
    // 实验组A: index 0
    private fun initExperimentalGroupA(switchInfo: SwitchInfo) {
        property = DialogInfo(0)
    }

    @SwitchMethod(Id = QUICK_LOGIN_ID)
    // 实验组B: index 1，快速登录
    private fun initExperimentalGroupB(switchInfo: SwitchInfo) {
        property = DialogInfo(1)
    }

    companion object {
        /**
         * Public so StartupPermissionHelper can pass this method's Id to QuickLoginGuide.
         */
        const val QUICK_LOGIN_ID = 467439199320924160L
    }
}
