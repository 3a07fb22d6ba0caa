/*
 * Keeps an in-memory list of effect items built from one page of material resources, which is
 * requested when the object is constructed, and tracks each item's download and install state. The
 * request's callback replaces the list contents, reusing any effect package already stored
 * locally, and then notifies the registered dismiss listeners. downloadEffect fetches an item's
 * package and installs it to get a build id. It reports success or failure through markDownloaded
 * or markFailed, which find the item again by URL and notify the listeners.
 */
package com.bilibili.bbq.editor.videoeditor.effect.loader.effect

import com.bilibili.qing.R

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import com.bilibili.bbq.editor.videoeditor.effect.bean.EffectListItem
import com.bilibili.bbq.editor.videoeditor.filter.bean.EffectInfo
import app.common.CollectionUtils
import app.common.DismissListener
import app.common.DownloadTypes as DownloadTask
import app.common.EffectHelper
import app.common.ForegroundTracker
import app.common.MaterialApi
import app.common.ResourceDownloader
import app.common.ToastUtils
import app.common.EditorUtils as VideoUtil
import tv.danmaku.android.log.BLog

class EffectItemProvider(private val context: Context) {
    /**
     * Null until initListeners runs in init. notifyListeners skips it with a safe call while it is
     * null, but addListener assumes it is already set.
     */
    private var listeners:MutableList<DismissListener>?=null
    /**
     * Filled only by the material callback, so its contents are replaced whenever a non-empty page
     * arrives.
     */
    val mItemList: ArrayList<EffectListItem> by lazy { ArrayList<EffectListItem>() }
    val tag:String? ="EffectItemProvider"

    init {
        // loadItems runs before initListeners, so a callback delivered during this call finds
        // listeners still null and notifies nobody.
        loadItems(context)
        initListeners(context)
    }


    private fun initListeners(context: Context) {
        listeners= mutableListOf()
    }


    /**
     * Returns null for an empty list instead of throwing.
     */
    fun getFirstItem(): EffectListItem? {

        val item  =mItemList.let {
            if(CollectionUtils.isNotEmpty(it)){
                it[0]
            }else{
                null
            }

        }

        return item

    }

    /**
     * Matches with ==, so an equal but distinct item counts. When nothing matches it returns 0,
     * which is the same result as a match at the first position.
     */
    fun indexOf(item:EffectListItem):Int{

        for (index in 0 until mItemList.size) {
            if (item == mItemList[index]) {
                return index
            }
        }

        return 0

    }

    /**
     * Positions that CollectionUtils.isValidIndex rejects give null instead of an exception.
     */
    fun getItem(position: Int):EffectListItem?{

        return mItemList.let{ list->
            if(CollectionUtils.isValidIndex(list, position)){
                mItemList[position]
            }else{
                null
            }
        }

    }



    private fun loadItems(context: Context) {

        loadMaterials()
    }

    private fun loadMaterials(){

        // Results arrive only through the callback and nothing waits for them, so mItemList can
        // still be empty right after construction.
        MaterialApi.loadPage(4,0,object:MaterialApi.MaterialCallback{
            override fun onLoaded(categories: List<MaterialInfo.CategoryBean>?,
                                  value: HashMap<MaterialInfo.CategoryBean, List<ResourceBean>>,
                                  current: Int,
                                  total: Int
            ) {

                // An empty result leaves the previous items in place and sends no notification.
                if (CollectionUtils.isEmpty(value)){
                    return
                }
                // The list is cleared only after a non-empty result, so each page replaces the old
                // items instead of adding to them.
                mItemList.clear()
                var list1:MutableList<ResourceBean> = mutableListOf()
                // Category keys are dropped and all resources are merged into one list. HashMap
                // iteration order is unspecified, so this code does not fix the item order across
                // categories.
                value.forEach { (_, resources) ->
                    list1.addAll(resources)
                }


                var items=list1.toEffectItems()
                mItemList.apply {
                    addAll(items)
                 }

                notifyListeners()

            }

            // Errors are only logged. The list keeps its previous contents and no listener is
            // notified.
            override fun onError(throwable: Throwable) {
                BLog.e(tag,"onError ${throwable.localizedMessage}")
            }
        })
    }

    private fun List<ResourceBean>.toEffectItems() = ArrayList<EffectListItem>().apply {
        this@toEffectItems.forEach {
            val effectListItem = EffectListItem()
            effectListItem.fillFromResource(it)
            add(effectListItem)
        }
    }

    /**
     * Sets fixed starting values for the status fields. It then copies the download URL, rank,
     * cover, id, name and the optional type and color from the resource.
     */
    fun EffectListItem.fillFromResource(resource: ResourceBean) {
        effectFileStatus = 2
        downLoadStatus = -1
        effectType = 1

        effectrUrl = resource.downloadUrl
        priority = resource.rank
      previewItem = PreviewItem(1, resource.cover)
        effectInfo = EffectInfo()
        effectInfo?.effectId = resource.id.toString()
        effectInfo?.name = resource.name.toString()

        resource.rtype?.toInt()?.let {

            effectInfo?.type  =  it

        }

        resource .color?.let{

           effectInfo?.color = it

        }

        // reuse an effect package that is already stored locally
        val localEffects = VideoUtil.loadEffectsFromSdcard()
        // The key is the URL's entry file name without its extension, so a local package matches
        // only if it is stored under that same base name.
        val effectKey= VideoUtil.stripExtension(VideoUtil.getEntryFileName(effectrUrl))
        localEffects?.let {

            // On a match, the stored path and licence are reused, and installing the package here
            // gives a buildId without a new download.
            if (it.containsKey(effectKey)) {
                effectFileStatus = 1
                val existEffect = it[effectKey]!!.effectInfo
                if (existEffect != null) {
                    effectInfo?.path = existEffect.path

                    effectInfo?.lic = existEffect.lic


                    effectInfo?.buildId = EffectHelper.installPackage(effectInfo?.path!!, effectInfo?.lic)
                }
            }
        }

    }



    /**
     * Returns the first item whose effectrUrl equals url exactly. Items with a null URL never
     * match, and an empty url returns null at once.
     */
    fun findByUrl(url: String):EffectListItem?{

        if (TextUtils.isEmpty(url)) {
            return null
        }


        (0 until mItemList.size).forEach {


            var item = mItemList[it]

            val itemUrl=item.effectrUrl

            if(itemUrl?.let{ curUrl->

                url == curUrl

            } == true) {
                return item
            }
        }



return null

    }




    /**
     * Calls onDismiss on each registered listener in the order they were added. It runs after a
     * page load and after each download result.
     */
    fun notifyListeners() {

        listeners?.forEach {

            it.onDismiss()
        }

    }

    /**
     * A listener that is already registered is not added again, so it is notified once per event.
     */
    fun addListener(listener:DismissListener){



        listeners!!.contains(listener).let{
      if(!it)listeners?.add(listener)

        }

    }




    /**
     * Items with an empty URL are only logged. Otherwise downLoadStatus is set to 1 before the
     * request, and the outcome is written back through markDownloaded or markFailed.
     */
    fun downloadEffect(effectListItem: EffectListItem){



        val url = effectListItem.effectrUrl
        if (TextUtils.isEmpty(url)) {
            BLog.e(tag, "error :filter url is empty")
            return
        }
        effectListItem.downLoadStatus = 1
        ResourceDownloader.download(url!!, object : DownloadTask.DownloadObserver {
            override fun onSuccess(path: String) {

                BLog.e(tag, "onDownloadSuccess=" + path)

                // The downloaded location is searched for a .videofx file and an optional .lic
                // file. If no licence is found, the earlier lic value stays.
                effectListItem.effectInfo?.path = VideoUtil.findFileBySuffix(path, ".videofx")
                val effectLicPath = VideoUtil.findFileBySuffix(path, ".lic")

                effectLicPath?.let{
                    effectListItem.effectInfo?.lic=it


                }

                // Installing the package produces the id stored as buildId, which
                // VideoEffectResolver later passes to the timeline.
                val newEffectId = EffectHelper.installPackage(effectListItem.effectInfo?.path!!, effectListItem.effectInfo?.lic)

                BLog.e(tag, "create new effectId$newEffectId")

                effectListItem.effectInfo?.buildId = newEffectId

                // markDownloaded finds the item again by URL. If several items share a URL, the
                // first one in mItemList gets the result, and that may not be effectListItem.
                markDownloaded(url!!,effectListItem.effectInfo?.path!!,effectListItem.effectInfo?.lic!!,effectListItem.effectInfo?.buildId!!)



            }

            override fun onProgress(progress: Int) {
                BLog.e(tag, "onDownloading progress=" + progress)
            }

            override fun onError(message: String) {
                markFailed(url!!)
                ToastUtils.show(ForegroundTracker.getAppContext(), R.string.bbq_edit_network_error, Toast.LENGTH_SHORT)
                BLog.e(tag, "onDownloadFailed onDownloadFailed=$message")
            }

            // Here url is the callback's own parameter, which shadows the outer one, so the item
            // is found by the URL the downloader reports.
            override fun onCancel(url: String) {
                markFailed(url!!)
                ToastUtils.show(ForegroundTracker.getAppContext(), R.string.bbq_edit_network_error, Toast.LENGTH_SHORT)
                BLog.e(tag, "onDownloadCancel url=$url")
            }
        })



    }

    /**
     * Sets both status fields to fixed values, stores the path, licence and id on the effect info,
     * then notifies listeners. An unknown URL changes nothing and notifies nobody.
     */
    fun markDownloaded(url: String,filterPath:String,licPath:String,id:String) {

        findByUrl(url)?.let{


            it.downLoadStatus = 8
            it.effectFileStatus = 1

            it.effectInfo?.also {v->

                v.path=filterPath
                v.lic=licPath
                v.buildId=id



            }

            notifyListeners()


        }

    }

    /**
     * Only the download status changes. An unknown URL is ignored and no listener is notified.
     */
    fun markFailed(url: String) {

        findByUrl(url)?.let{
            it.downLoadStatus = 16

            notifyListeners()

        }

    }



    companion object {
        /**
         * Same as calling the constructor, which also starts the material request.
         */
        fun create(context:Context):EffectItemProvider{
            return EffectItemProvider(context)

        }
    }
}
