/*
 * Loads caption font materials page by page and turns them into caption list items for the
 * presenter's view. loadCaption starts a MaterialApi request with the stored cursor. The callback
 * updates cursor, hasMore and isLoading, then hands the items to value. Each resource's file name
 * is matched against locally loaded caption fonts, so fonts already on the device are marked
 * downloaded.
 */
package app.common

import com.bilibili.bbq.core.extension.isNotNull
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionListItem
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import app.common.EditorUtils as VideoUtil

class EditorMaterialLoader : CaptionContract.PresenterBase() {
    /**
     * Blocks new requests until the current one answers in onError or in an active onLoaded.
     */
    private var isLoading = false
    private var loadingFlag = 0
    /**
     * Paging position sent with each request; it is replaced by the server's next cursor after
     * each load and reset to 0 on refresh.
     */
    private var cursor = 0
    /**
     * Taken from the last response's more flag, where 1 means true; when false, only a refresh can
     * start a new request.
     */
    private var hasMore = true
    private var pageSize = 30
    /**
     * Returns false when a request was started and true when it was skipped; a skipped call still
     * reports to the view with a null list.
     */
    fun loadCaption(isRefresh: Boolean, isSmoothScroll: Boolean, categoryId: Int): Boolean {
        if (!isLoading && (hasMore || isRefresh)) {
            isLoading = true
            loadingFlag = categoryId
            if (isRefresh) {
                cursor = 0
            }
            // The request uses the cursor in effect at this point, so a refresh asks for the first
            // page.
            MaterialApi.loadPageWithOffset(
                categoryId,
                pageSize,
                cursor,
                object : MaterialApi.MaterialCallback {
                    override fun onLoaded(
                        list: List<MaterialInfo.CategoryBean>?,
                        map: HashMap<MaterialInfo.CategoryBean, List<ResourceBean>>,
                        _cursor: Int,
                        _hasMore: Int
                    ) {
                        // Responses that arrive after value is gone or inactive are dropped.
                        if (value?.isActive() == true) {
                            isLoading = false
                            hasMore = _hasMore == 1
                            cursor = _cursor
                            // An empty page on refresh clears the list through refresh(); an empty
                            // page while appending shows nothing new.
                            if (CollectionUtils.isEmpty(map)) {
                                if (isRefresh) {
                                    value!!.refresh()
                                }
                            } else {
                                // Categories are flattened into one list in the map's iteration
                                // order, so two categories of 3 and 2 resources give 5 items.
                                val list = ArrayList<ResourceBean>()
                                for (entry in map.entries) {
                                    list.addAll(entry.value)
                                }
                                val captionList = list.toCaptionItems()
                                if (isNotNull(value)) {
                                    value!!.showCaptionList(isRefresh, captionList)
                                }
                            }
                            // Runs after the page is shown, so the last page is displayed first
                            // and then hideCaptionList is called.
                            if (!hasMore) {
                                value!!.hideCaptionList()
                            }
                        }
                    }

                    override fun onError(t: Throwable) {
                        isLoading = false
                        value!!.showMessage(true, t.localizedMessage)
                    }
                })
            return false
        } else {
            value!!.showCaptionList(isRefresh, null)
        }
        return true
    }

    /**
     * Maps each resource to a CaptionListItem with its remote url, cover and rank. The item is
     * marked downloaded when a local font's asset path contains the resource's base name.
     */
    private fun ArrayList<ResourceBean>.toCaptionItems(): ArrayList<CaptionListItem> {
        val captionList = ArrayList<CaptionListItem>()
        // Loaded once per page and reused for every resource.
        val captionFonts: List<CaptionListItem>? = VideoUtil.loadCaptionFonts()
        for (bean in this) {
            val fileName = VideoUtil.getEntryFileName(bean.downloadUrl)
            val index = fileName.indexOf('.')
            // Cuts at the first dot, so a file name like font.v2.zip gives font.
            val name = if (index >= 0) fileName.substring(0, index) else fileName
            val item = CaptionListItem()
            item.id = bean.id
            item.local = false
            item.url = bean.downloadUrl
            item.imageHttp = bean.cover
            // Rank is optional; without it, index keeps CaptionListItem's default.
            if (bean.rank != null) {
                item.index = bean.rank!!
            }
            item.fontName = bean.name
            // 判断是否下载
            if (captionFonts != null) {
                // There is no break here, so when several local fonts match, the last one's asset
                // path wins.
                for (oldItem in captionFonts) {
                    val assetPath = oldItem.assetPath
                    // This is a substring match, not equality, so a name contained in a longer
                    // asset path also counts.
                    if (assetPath.contains(name)) {
                        // 下载完成
                        item.downLoadStatus = 8
                        item.assetPath = oldItem.assetPath
                    }
                }
            }
            captionList.add(item)
        }
        return captionList
    }
}
