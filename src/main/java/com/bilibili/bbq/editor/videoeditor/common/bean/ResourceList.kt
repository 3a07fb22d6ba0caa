/*
 * Wraps one "resource" list; MaterialInfo maps Int keys to these.
 */
package com.bilibili.bbq.editor.videoeditor.common.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class ResourceList {
    @JSONField(name = "resource")
    var resource: List<ResourceBean>? = null
}
