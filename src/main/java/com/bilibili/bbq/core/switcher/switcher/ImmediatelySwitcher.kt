/*
 * Delivers a switch value through LiveData. Construction creates a LiveSwitchInfo as property,
 * registers with SwitcherRegistry and with a lifecycle observer that unregisters on destroy,
 * observes the LiveData for owner, then notifies the registry. onSwitcherCaseChanged re-selects
 * and re-runs the init method for a new case.
 */
package com.bilibili.bbq.core.switcher.switcher

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.bilibili.bbq.core.switcher.SwitcherRegistry
import com.bilibili.bbq.core.switcher.bean.SwitchScene

/**
 * 实时属性注册器
 * 属性改变会及时响应
 * 在哪个地方获取开关
 * 就在这哪个地方注册开关
 */
abstract class ImmediatelySwitcher<T>(private val owner: LifecycleOwner, observer: (T) -> Unit) : BaseSwitcher<LiveSwitchInfo<T>>() {

    init {
        // Set here because BaseSwitcher's init ran first and left property unset. The observer is
        // attached before the registry is notified.
        property = LiveSwitchInfo()
        registerImmediatelySwitcher()
        liveData().observe(owner, Observer { observer.invoke(it) })
        updateImmediatelySwitcher() //执行一次更新
    }

    /**
     * 更新ABTest
     * hotSwitcher 不需要进行update 通常情况下外部进行控制
     */
    internal fun onSwitcherCaseChanged(scene: SwitchScene) {
        // A caseId of -1 takes the miss path. join() is not called, so property keeps its earlier
        // case fields.
        findInitMethod(scene.caseId)
        invokeInit()
    }

    private fun updateImmediatelySwitcher() {
        SwitcherRegistry.notifySceneChanged(sceneId, true)
    }

    /**
     * 只会注册在实时属性里面
     * 使用默认值
     */
    private fun registerImmediatelySwitcher() {
        owner.lifecycle.addObserver(SwitchLifecycleObserver(sceneId, this))
        SwitcherRegistry.register(sceneId, this)
    }

    protected fun liveData(): MutableLiveData<T> = property.liveData

}
