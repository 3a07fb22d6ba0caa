package com.bilibili.bbq.core.switcher

import com.bilibili.bbq.core.extension.unboxing
import com.bilibili.bbq.core.switcher.bean.SwitchScene
import com.bilibili.bbq.core.switcher.bean.SwitchSceneList
import com.bilibili.okretro.ApiServiceFactory

object SwitchRepository {

    suspend fun fetchSwitchSceneList(): SwitchSceneList? {
        // A new service is created on each call, and any failure completing the Deferred is
        // rethrown by await.
        return ApiServiceFactory.create(SwitchApi::class.java)
            .fetchAll()
            .await()
            .unboxing()
    }

    suspend fun fetchSwitchScene(sceneId: Long): SwitchScene? {
        return ApiServiceFactory.create(SwitchApi::class.java)
            .fetchScene(sceneId)
            .await()
            .unboxing()
    }
}
