package com.bilibili.bbq.core.switcher

/**
 * 单例get
 */
fun switchSceneManager() = SwitchSceneManager.getInstance(SwitcherContext.context)
