/*
 * Holds one experiment entry parsed by fastjson, mapping exp_subset_id to caseId and exp_id to
 * sceneId.
 */
package com.bilibili.bbq.core.switcher.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * 多实验返回的数据信息
 * 使用 @Keep 防止混淆
 */
@Keep
class SwitchScene {
    @JSONField(name = "exp_subset_id")
    var caseId: Long = 0
    @JSONField(name = "exp_id")
    var sceneId: Long = 0
    var extension: String = ""
}
