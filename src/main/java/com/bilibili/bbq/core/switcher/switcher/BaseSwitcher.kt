/*
 * Picks and runs one initializer per experiment case by reflection. Constructing a subclass reads
 * its SwitchAnnotation for the scene ID and asks switchSceneManager for that scene's case. It then
 * selects the declared method whose SwitchMethod Id matches that case, falling back to the one
 * marked IsDefault. join() invokes the chosen method with a SwitchInfo and copies the case fields
 * onto property, which must be set by then.
 */
package com.bilibili.bbq.core.switcher.switcher

import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.core.switcher.switchSceneManager
import com.bilibili.bbq.core.switcher.annotation.SwitchAnnotation
import com.bilibili.bbq.core.switcher.annotation.SwitchMethod
import com.bilibili.bbq.core.switcher.bean.SwitchInfo
import com.bilibili.bbq.statistics.track.EventType
import java.lang.reflect.Method
import java.lang.reflect.Modifier

abstract class BaseSwitcher<T : SwitchInfo> {

    internal val sceneId: Long //场景ID

    private lateinit var info: SwitchInfo //用例信息

    protected lateinit var property: T //结构体信息

    private lateinit var initMethod: Method //初始化方法

    /**
     * Runs before any subclass initializer, so subclasses find sceneId, initMethod and info
     * already chosen. A missing annotation or a missing default method throws here.
     */
    init {
        val annotation = javaClass.getAnnotation(SwitchAnnotation::class.java)
                ?: throw  IllegalStateException("Switcher class must be annotated with SwitchAnnotation")
        sceneId = annotation.Id
        val caseInfo = switchSceneManager().getSwitchScene(sceneId)
        if (caseInfo == null) {
            //当没有获取到 Case 的时候 找到默认方法
            findDefaultMethod()
        } else {
            //当获取到不同Case的时候 会找到 case 对应方法
            findInitMethod(caseInfo.caseId)
        }
    }

    /**
     * 生成结构体
     */
    fun join(): T {
        invokeInit()
        // property is lateinit, so this throws if neither the subclass nor the init method has set
        // it.
        property.copyFrom(info)
        return property
    }

    /**
     * 反射执行方法，注意判断方法合法性
     */
    protected fun invokeInit() {
        try {
            // Only private annotated methods are accepted; a non-private one already made
            // accessible is rejected.
            if (initMethod.isAccessible && !Modifier.isPrivate(initMethod.modifiers)) {
                throw IllegalArgumentException("initial function must private")
            }
            initMethod.isAccessible = true
            // The annotated method must accept exactly one SwitchInfo. The tracking event below is
            // sent only if this call returns normally.
            initMethod.invoke(this, info)
            trackEvent("bbq.general.abtest.start.click", EventType.EVENT_TYPE_CLICK) {
                setArgs5 { info.caseId }
            }
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("the argument of the annotated method should only SwitchInfo")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun findInitMethod(caseId: Long) {
        if (caseId == -1L) {
            findMissMethod()
            return
        } else {
            // Only methods declared on the concrete class are searched, and the first one listed
            // with the case's Id wins.
            javaClass.declaredMethods.forEach {
                val methodType = it.getAnnotation(SwitchMethod::class.java)
                if (methodType != null) {
                    //找到对应实验组的方法
                    if (methodType.Id == caseId) {
                        initMethod = it
                        info = SwitchInfo(sceneId, caseId, methodType.IsDefault)
                        return
                    }
                }
            }
        }
        // Reached whenever no matching method returned above; the -1 path returns earlier.
        findDefaultMethod()
    }

    /**
     * 可重写的 Case 失效处理
     * 当用户手持Case 失效的时候会出现这种情况
     */
    protected open fun findMissMethod() {
        findDefaultMethod()
    }

    private fun findDefaultMethod() {
        // Example: with no case returned and a method annotated Id 3, IsDefault true, info becomes
        // this sceneId, case 3, default true.
        javaClass.declaredMethods.forEach {
            val methodType = it.getAnnotation(SwitchMethod::class.java)
            if (methodType != null) {
                //找到默认实验组的方法
                if (methodType.IsDefault) {
                    initMethod = it
                    info = SwitchInfo(sceneId, methodType.Id, true)
                    return
                }
            }
        }
        throw IllegalStateException("$this class must has a default init method")
    }

}
