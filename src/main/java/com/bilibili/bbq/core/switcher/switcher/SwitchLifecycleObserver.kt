/*
 * Attached to a LifecycleOwner by ImmediatelySwitcher. When the owner reaches ON_DESTROY, it
 * unregisters the switcher from SwitcherRegistry under the scene ID it was given.
 */
package com.bilibili.bbq.core.switcher.switcher

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.bilibili.bbq.core.switcher.SwitcherRegistry
import com.bilibili.bbq.core.switcher.bean.SwitchInfo

class SwitchLifecycleObserver<T : SwitchInfo>(private val sceneId: Long, private val switcher: BaseSwitcher<T>) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        SwitcherRegistry.unregister(sceneId, switcher)
    }
}
