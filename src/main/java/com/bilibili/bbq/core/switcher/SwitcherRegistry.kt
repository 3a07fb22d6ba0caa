/*
 * Keeps a list of switchers for each scene id and forwards scene results to them. Init stores the
 * context, and reload asks switchSceneManager() to fetch the whole scene list. NotifySceneChanged
 * fetches one scene and, when observe is true, hands it to every switcher registered for that id.
 */
package com.bilibili.bbq.core.switcher

import android.content.Context
import androidx.collection.ArrayMap
import com.bilibili.bbq.core.switcher.bean.SwitchScene
import com.bilibili.bbq.core.switcher.switcher.BaseSwitcher
import com.bilibili.bbq.core.switcher.switcher.ImmediatelySwitcher

object SwitcherRegistry {
    /**
     * An id whose list becomes empty is removed instead of being kept with an empty list.
     */
    private val switchers = ArrayMap<Long, ArrayList<ImmediatelySwitcher<*>>>()

    fun reload() {
        switchSceneManager().fetchSwitchSceneList()
    }

    fun init(context: Context) {
        SwitcherContext.init(context)
    }

    /**
     * register Switcher to observe sceneId
     */
    fun register(sceneId: Long, switcher: ImmediatelySwitcher<*>) {
        // Duplicates are kept: registering the same switcher twice adds it twice, so it is
        // notified twice.
        if (switchers.containsKey(sceneId)) {
            switchers[sceneId] !!.add(switcher)
        } else {
            switchers[sceneId] = arrayListOf(switcher)
        }
    }

    /**
     * unregister Switcher from observe sceneId
     */
    fun unregister(sceneId: Long, switcher: BaseSwitcher<*>) {
        if (!switchers.containsKey(sceneId)) {
            return
        }

        // Only the first matching entry is removed, so a switcher registered twice stays in the
        // list once.
        switchers[sceneId] !!.remove(switcher)

        if (switchers[sceneId].isNullOrEmpty()) {
            switchers.remove(sceneId)
        }
    }

    // notify anyone observing sceneId when result changed
    fun notifySceneChanged(sceneId: Long, observe: Boolean = false) {
        // With observe false, no callback is passed, so this call notifies no switcher itself.
        switchSceneManager().fetchSwitchScene(sceneId,
            if (observe) {
                { scene: SwitchScene ->
                    switchers[sceneId]?.forEach {
                    it.onSwitcherCaseChanged(scene)
                    }
                }
            } else null)
    }
}
