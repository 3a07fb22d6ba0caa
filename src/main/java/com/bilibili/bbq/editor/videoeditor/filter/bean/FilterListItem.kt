/*
 * Represents one entry of a filter list, which wraps a FilterInfo built from an online
 * ResourceBean. It tracks the download status and the local file status, and can fill in file
 * paths from filters already cached on storage. The resource constructor sets filterFileStatus to
 * 2, and applyCachedInfo changes it to 1 when a cached entry matches. Equality and hashing use
 * only the FilterInfo id.
 */
package com.bilibili.bbq.editor.videoeditor.filter.bean

import app.common.EditorUtils as VideoUtil

import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

import java.io.Serializable

class FilterListItem : Serializable {
    var previewItem: PreviewItem? = null

    var priority: Int? = 0
    var filterUrl: String? = null       //filter在线资源的url
    var downLoadStatus: Int = 0        //下载状态
    var filterFileStatus: Int = 0      //filter本地文件的状态
    var filterType: Int = 0
    var filterInfo: FilterInfo? = null

    /**
     * Empty item: both statuses and the type start at -1, and an empty FilterInfo is created so
     * that later safe-call writes still take effect.
     */
    constructor() {
        downLoadStatus = -1
        filterFileStatus = -1
        filterType = -1
        filterInfo = FilterInfo()
    }

    constructor(resourceBean: ResourceBean) {
        filterFileStatus = 2
        filterUrl = resourceBean.downloadUrl
        priority = resourceBean.rank
        previewItem = PreviewItem(1, resourceBean.cover)
        filterInfo = FilterInfo()
        filterInfo?.filter_name = resourceBean.name
        filterInfo?.filter_id = "Lut"
        filterInfo?.setId(resourceBean.id)
        // Throws if resourceBean.rtype is null, because of the non-null assertions here and on the
        // next line.
        filterType = resourceBean.rtype!!
        filterInfo?.setFilterType(resourceBean.rtype!!)
    }



    //将已缓存文件的路径信息应用进去
    fun applyCachedInfo(){
        val file = VideoUtil.loadSdcardFilters()
        // The cache key is the entry file name of the download URL with its extension stripped. It
        // is matched against the keys of the loaded filter map.
        val zipName = VideoUtil.getEntryFileName(filterUrl)
        val key = VideoUtil.stripExtension(zipName)
        // When no cached filter matches, the status stays at its current value and the FilterInfo
        // keeps only its online fields.
        if(file != null && file.containsKey(key)){
            filterFileStatus = 1
            val info = file[key]
            val cachedInfo = info!!.filterInfo
            filterInfo?.filter_path = cachedInfo?.filter_path
            filterInfo?.filter_lic = cachedInfo?.filter_lic
            filterInfo?.filter_id = cachedInfo?.filter_id
        }
    }

    fun getFilterName(): String? {
        return filterInfo?.filter_name
    }

    override fun toString(): String {
        return "FilterListItem(previewItem=$previewItem, priority=$priority, filterUrl=$filterUrl, downLoadStatus=$downLoadStatus, filterFileStatus=$filterFileStatus, filterType=$filterType, filterInfo=$filterInfo)"
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(javaClass != other?.javaClass) return false
        other as FilterListItem
        // Two items are equal when their FilterInfo ids match, so two items whose filterInfo is
        // null also compare equal.
        return filterInfo?.getId() == other.filterInfo?.getId()
    }

    override fun hashCode(): Int {
        // Stays consistent with equals: the same id always gives the same hash, and a missing id
        // hashes as 0.
        return (filterInfo?.getId() ?: 0) * 31
    }

}
