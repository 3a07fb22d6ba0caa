/*
 * Keeps a list of switch scenes as JSON in SharedPreferences and answers lookups by scene id.
 * Fetches run on GlobalScope through SwitchRepository. A fetched list replaces the stored one
 * through applyList, while a single fetched scene is swapped into the stored list by sceneId.
 * Caching is off for the globalSwitch delegate, so every read parses the preference again and sees
 * the latest write.
 */
package com.bilibili.bbq.core.switcher

import android.content.Context
import android.content.SharedPreferences
import com.alibaba.fastjson.JSON
import com.bilibili.bbq.core.extension.SingletonHolder
import com.bilibili.bbq.core.extension.replaceIf
import com.bilibili.bbq.core.extension.sharedPreferences
import com.bilibili.bbq.core.extension.schedule
import com.bilibili.bbq.core.extension.then
import com.bilibili.bbq.core.switcher.bean.SwitchScene
import com.bilibili.bbq.core.switcher.bean.SwitchSceneList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.GlobalScope

class SwitchSceneManager private constructor(context: Context) {

    companion object : SingletonHolder<SwitchSceneManager, Context>(::SwitchSceneManager)

    /**
     * switch列表中的case id
     */
    private var caseIds: Array<Long>? = null

    /**
     * Reads the stored list on each call and returns the first scene whose sceneId matches, or
     * null if none matches.
     */
    fun getSwitchScene(id: Long): SwitchScene? {
        globalSwitch.switchList.forEach {
            if (it.sceneId == id) return it
        }
        return null
    }

    /**
     * 获取switch情况并写入缓存并回调
     */
    fun fetchSwitchScene(id: Long, callback: ((SwitchScene) -> Unit)?) {
        GlobalScope.schedule { SwitchRepository.fetchSwitchScene(id) }.then {
            if (it != null) {
                // The scene is stored before the callback runs; a null result skips both.
                updateScene(it)
                callback?.invoke(it)
            }
        }
    }

    /**
     * 获取switch列表并写入缓存，不负责回调
     */
    fun fetchSwitchSceneList() {
        GlobalScope.schedule { SwitchRepository.fetchSwitchSceneList() }.then {
            if (it != null) {
                applyList(it)
            }
        }
    }

    private fun applyList(switchList: SwitchSceneList) {
        storeList(switchList)
        // Reads globalSwitch back after the write, so caseIds follows the stored list.
        caseIds = globalSwitch.switchList.map { it.caseId }.toTypedArray()
    }

    /**
     * 更新switch列表中对应scene id的项
     */
    private fun updateScene(switchScene: SwitchScene) {
        val switch = globalSwitch
        switch.switchList = switch.switchList.replaceIf(switchScene) { it.sceneId == switchScene.sceneId }.toMutableList()

        // Uses the same "switch" key as the delegate, so later reads of globalSwitch return this
        // edited list.
        preferences.edit().putString("switch", JSON.toJSONString(switch)).apply()
    }

    /**
     * Declared above globalSwitch because initializers run in order and the delegate needs this
     * instance.
     */
    private val preferences: SharedPreferences = context.sharedPreferences("switch_data")

    private fun storeList(list: SwitchSceneList) {
        globalSwitch = list
    }

    /**
     * 保存SwitchSceneList实体类
     */
    private var globalSwitch by JsonPreferenceProperty(preferences, "switch", SwitchSceneList(), false)

    /**
     * 以JSON形式把SwitchSceneList存入SharedPreferences，key为空时使用属性名
     */
    private class JsonPreferenceProperty(
        private val preferences: SharedPreferences,
        private val key: String?,
        private val default: SwitchSceneList,
        private val cache: Boolean
    ) : ReadWriteProperty<Any, SwitchSceneList> {

        private var cached: SwitchSceneList? = null

        override fun getValue(thisRef: Any, property: KProperty<*>): SwitchSceneList {
            cached?.let { return it }
            // A missing or blank value returns the shared default instance without parsing.
            val string = preferences.getString(key ?: property.name, "")!!
            return if (string.isBlank()) {
                default
            } else {
                JSON.parseObject(string, SwitchSceneList::class.java).also {
                    if (cache) cached = it
                }
            }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: SwitchSceneList) {
            preferences.edit().putString(key ?: property.name, JSON.toJSONString(value)).apply()
            if (cache) cached = value
        }
    }
}
