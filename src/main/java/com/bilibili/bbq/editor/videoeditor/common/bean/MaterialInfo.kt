/*
 * Holds one page of material data parsed by fastjson: a category list, a cursor for the next
 * request, a has-more flag, and resources as a list of maps from Int to ResourceList.
 */
package com.bilibili.bbq.editor.videoeditor.common.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
class MaterialInfo {
    //下发的分类列表
    @JSONField(name = "category")
    var category: List<CategoryBean>? = null

    //下发的下一次请求游标
    @JSONField(name = "cursor_next")
    var cursorNext = 0

    //下发的，是否还存在下一页
    @JSONField(name = "has_more")
    var hasMore = 0

    //下发的素材列表
    @JSONField(name = "resource")
    var resource: List<HashMap<Int, ResourceList>>? = null

    /**
     * Only category and resource appear in the string; cursorNext and hasMore are left out.
     */
    override fun toString(): String {
        return "MaterialInfo(category=$category, resource=$resource)"
    }

    @Keep
    class CategoryBean {
        @JSONField(name = "id")
        var id = 0

        @JSONField(name = "name")
        var name: String? = null

        @JSONField(name = "rank")
        var rank = 0

        override fun toString(): String {
            return "CategoryBean(id=$id, name=$name, rank=$rank)"
        }
    }
}
