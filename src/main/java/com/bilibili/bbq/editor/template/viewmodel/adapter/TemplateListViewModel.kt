/*
 * Keeps the template rows and a running count used for range notifications. addResources builds
 * one item per bean and registers this list as each item's range and selection listener, then
 * reports all new rows as one inserted range. Selecting a row sets only that row's loading flag
 * and clears the others.
 */
package com.bilibili.bbq.editor.template.viewmodel.adapter

import app.common.BaseActivity
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean

class TemplateListViewModel : ObservableVmAdapter, ObservableVmAdapter.OnItemRangeListener, TemplateItemViewModel.ItemSelectListener {
    /**
     * Changed by addResources and by ranges the children report, so it can differ from
     * getItemCount, which is the list size.
     */
    private var totalCount: Int = 0
    private val templateChooseItemList: ArrayList<TemplateItemViewModel>?  by lazy {  java.util.ArrayList<TemplateItemViewModel>() }
    private var context: BaseActivity? = null

    constructor() {}

    constructor(context: BaseActivity) : this() {
        this.context = context
    }

    fun addResources(resources: List<ResourceBean>?) {
        // A null list throws; an empty one reports a zero-length range at the current total.
        if (resources == null) throw NullPointerException()
        var newLength: Int = 0
        for (resource: ResourceBean in resources) {
            val itemVm: TemplateItemViewModel = TemplateItemViewModel(context)
            itemVm.bindResource(resource)
            itemVm.setListener(this)
            itemVm.setSelectListener(this)
            templateChooseItemList?.add(itemVm)
            newLength = newLength + 1
        }
        // With 3 rows already counted and 2 added, this reports an insert at 3 of length 2 and the
        // total becomes 5.
        val oldItemCount: Int = totalCount
        totalCount += newLength
        notifyRangeInserted(oldItemCount, newLength)
    }


    fun getItemCount(): Int {
        return if (templateChooseItemList == null) 0 else templateChooseItemList!!.size
    }

    /**
     * Child ranges are forwarded with their own start position, without offsetting.
     */
    override fun onItemRangeInserted(start: Int, count: Int) {
        totalCount += count
        notifyRangeInserted(start, count)
    }

    override fun onItemRangeRemoved(start: Int, count: Int) {
        totalCount -= count
        notifyRangeRemoved(start, count)
    }

    override fun onItemSelected(vmAdapter: ObservableVmAdapter) {
        if (templateChooseItemList == null || templateChooseItemList!!.isEmpty()) return
        for (item: TemplateItemViewModel in templateChooseItemList!!) {
            // The selected row is matched with == against the adapter passed back by
            // TemplateItemViewModel.
            if (item == vmAdapter) {
                item.resource?.loading?.set(true)
                continue
            }
            item.resource?.loading?.set(false)
        }
    }
}
