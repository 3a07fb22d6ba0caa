/*
 * A BaseSwitcher that, once the case is chosen during construction, tells SwitcherRegistry its
 * scene changed. It does not register itself here.
 */
package com.bilibili.bbq.core.switcher.switcher

import com.bilibili.bbq.core.switcher.SwitcherRegistry
import com.bilibili.bbq.core.switcher.bean.SwitchInfo

/**
 * 热修复属性注册器
 * 只有在获取一次使用注册才会生效
 * 没有别的地方直接注册
 * 只能获取默认属性
 */
abstract class  HotSwitcher<T : SwitchInfo> : BaseSwitcher<T>() {

    init {
        updateHotSwitcher()//更新数据
    }

    private fun updateHotSwitcher() {
        SwitcherRegistry.notifySceneChanged(sceneId)
    }
}
