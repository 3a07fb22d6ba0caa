/*
 * Adds a MutableLiveData to SwitchInfo, giving ImmediatelySwitcher a value its observer can watch.
 */
package com.bilibili.bbq.core.switcher.switcher

import androidx.lifecycle.MutableLiveData
import com.bilibili.bbq.core.switcher.bean.SwitchInfo

open class LiveSwitchInfo<T> : SwitchInfo() {
    val liveData = MutableLiveData<T>()
}
