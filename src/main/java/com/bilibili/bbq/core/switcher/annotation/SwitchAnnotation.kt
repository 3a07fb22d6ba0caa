package com.bilibili.bbq.core.switcher.annotation

import androidx.annotation.Keep

/**
 * 开关注解
 * 标明 Switcher 所观察的场景 ID
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@Keep
annotation class SwitchAnnotation(val Id: Long)
