/*
 * Wraps the fastjson-parsed exp_subsets array as a mutable list of SwitchScene entries, empty by
 * default.
 */
package com.bilibili.bbq.core.switcher.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * 多实验信息列表
 * 使用 @Keep 防止混淆
 */
@Keep
class SwitchSceneList {
    @JSONField(name = "exp_subsets")
    var switchList: MutableList<SwitchScene> = mutableListOf()
}
