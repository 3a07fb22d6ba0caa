/*
 * Holds the scene ID, case ID and default flag of a chosen case. The no-arg constructor leaves
 * both IDs at 0 and isDefault true.
 */
package com.bilibili.bbq.core.switcher.bean

open class SwitchInfo {

    constructor()

    constructor(sceneId: Long, caseId: Long, isDefault: Boolean) {
        this.sceneId = sceneId
        this.caseId = caseId
        this.isDefault = isDefault
    }

    //用于在结构体中保存场景ID 暂时无用
    var sceneId = 0L
        private set

    //用于在结构体中保存用例ID
    var caseId = 0L
        private set

    //是否是默认实验组
    var isDefault: Boolean = true

    /**
     * Overwrites all three fields, which is how join() stamps the selected case onto a subclass
     * instance.
     */
    fun copyFrom(info: SwitchInfo) {
        sceneId = info.sceneId
        caseId = info.caseId
        isDefault = info.isDefault
    }

}
