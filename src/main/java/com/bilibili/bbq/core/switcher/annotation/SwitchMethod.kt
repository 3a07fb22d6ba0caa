package com.bilibili.bbq.core.switcher.annotation

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * 切换策略注解
 * 用于注解初始化相关的方法
 * 使用 @Keep 防止混淆
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
@Keep
annotation class SwitchMethod(val Id: Long, val IsDefault: Boolean = false)
