/*
 * Groups the filter items of one category into a tab. The second constructor copies the category's
 * name, id and rank. It then wraps each resource in a FilterListItem and applies any cached file
 * info before adding it.
 */
package com.bilibili.bbq.editor.videoeditor.filter.bean

import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

import java.io.Serializable

class FilterListTabItem : Serializable {
    var labelText: String? = null          // 一级目录的标题
    var tabItemList: ArrayList<FilterListItem>? = null       // 二级目录的列表数据源
    var startPosition: Int = 0      // 二级目录中每个item的起始位置
    var id: Int = 0                 // 类型对应的id
    var priority: Int = 0

    constructor() {

    }

    constructor(category: MaterialInfo.CategoryBean, resourceList: List<ResourceBean>) : this() {
        tabItemList = ArrayList()
        labelText = category.name
        id = category.id
        priority = category.rank

        val itemFilterList = ArrayList<FilterListItem>()
        // Keeps the order of resourceList. An empty list yields an empty but non-null tabItemList.
        for (resource in resourceList) {
            val item = FilterListItem(resource)
            item.applyCachedInfo()
            itemFilterList.add(item)
        }
        tabItemList?.addAll(itemFilterList)

    }
}
