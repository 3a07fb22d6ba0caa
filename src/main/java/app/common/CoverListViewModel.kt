/*
 * Joins one BgmViewModel section per archive into a single flat list adapter. Each section is
 * wrapped in a CoverHolder, which observes it and re-reports its changes shifted by the rows of
 * all earlier sections, keeping totalCount in step. Position lookups walk the sections in order
 * and subtract each section's count until the position falls inside one. Actions from any section
 * recheck every section from the same setBeans call, then enable or disable next through
 * nextPageCallback.
 */
package app.common

import com.bilibili.bbq.editor.cloudclip.view.NextPageCallback
import java.util.ArrayList

class CoverListViewModel() : ObservableListAdapter() {
    private var coverHolders: MutableList<CoverHolder> = java.util.ArrayList()
    /**
     * Set by a full change from any section; from then on, itemCount sums all sections again on
     * every read.
     */
    private var dirty = false
    /**
     * Running total of section rows, kept current by addHolders and by the insert and remove
     * callbacks.
     */
    private var totalCount = 0
    private val invalidIndex = -1
    private var nextPageCallback: NextPageCallback? = null

    constructor(observerNextCallBack: NextPageCallback) : this() {
        nextPageCallback = observerNextCallBack
    }

    /**
     * Each call appends a new batch of sections after the existing ones. The action listener
     * captures this batch's list, which is complete before any click can fire, so only this batch
     * is checked.
     */
    fun setBeans(beanList: List<ArcListBean.Arc>) {
        val list: ArrayList<BgmViewModel> = ArrayList()
        beanList.forEach {
            BgmViewModel(this).apply {
                bind(it)
                clickListener = object : CoverItemViewModel.ActionListener {
                    override fun onAction() {
                        updateCheckState(list)
                    }
                }
            }.run { list.add(this) }
        }
        addHolders(list)
    }

    /**
     * Next is enabled as soon as one section has a selected header or a marked page, and disabled
     * when none does; an empty list changes nothing.
     */
    private fun updateCheckState(list: ArrayList<BgmViewModel>) {
        if (list.isEmpty()) return
        for (vm in list) {
            if (vm.hasSelection()) {
                nextPageCallback?.setNextEnabled(true)
                return
            }
        }
        nextPageCallback?.setNextEnabled(false)

    }

    /** The picked page of the archives listed, if any. */
    fun selectedPage(): MaterialItem? = coverHolders.mapNotNull { it.vmAdapter.selectedPage() }.firstOrNull()

    private fun addHolders(list: ArrayList<BgmViewModel>?) {
        // Sums the new sections' rows. Right after bind, each section shows only its header, so 3
        // archives add 3 rows at the old end.
        var totalCount = 0
        list?.forEach {
            it ?: return@forEach
            val holder = CoverHolder(it)
            it.registerObserver(holder)
            coverHolders.add(holder)
            totalCount += it.itemCount
        }
        val oldCount = this.totalCount
        this.totalCount += totalCount
        notifyItemRangeInserted(oldCount, totalCount)
    }

    override val itemCount: Int get() {
        if (dirty) {
            totalCount = 0
            for (holder in coverHolders) {
                totalCount += holder.vmAdapter.itemCount
            }
        }
        return totalCount
    }

    /**
     * With section counts 1, 4 and 1, position 3 skips the first section (pos becomes 2), falls in
     * the second and asks it for local row 2. Past the end, the adapter's no-position value is
     * returned.
     */
    override fun getItemViewType(position: Int): Int {
        var pos = position
        for (holder in coverHolders) {
            val count: Int = holder.vmAdapter.itemCount
            if (count > pos) {
                return holder.vmAdapter.getItemViewType(pos)
            }
            pos -= count
        }
        return ObservableListAdapter.getNoPosition()
    }

    override fun <VM : BaseItemViewModel> getViewModel(vmType: Class<VM>, position: Int): VM? {
        var pos = position
        for (holder in coverHolders) {
            val count: Int = holder.vmAdapter.itemCount
            if (count > pos) {
                return holder.vmAdapter.getViewModel(vmType, pos)
            }
            pos -= count
        }
        return null
    }

    /**
     * Start row of holder in the flat list: the sum of the earlier sections' counts, matched by
     * identity. It is -1 if the holder is not registered.
     */
    private fun indexOfHolder(holder: CoverHolder): Int {
        var index = 0
        for (i in 0 until coverHolders.size) {
            val h = coverHolders[i]
            if (h === holder) {
                return index
            }
            index += h.vmAdapter.itemCount

        }
        return invalidIndex
    }

    inner class CoverHolder(val vmAdapter: BgmViewModel) :
        ObservableListAdapter.DataObserver {

        override fun onChanged() {
            dirty = true
            notifyChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            val startPos: Int = indexOfHolder(this)
            if (startPos != invalidIndex) {
                // A section starting at flat row 5 that inserts at its row 1 is reported as flat
                // row 6.
                totalCount += itemCount
                notifyItemRangeInserted(startPos + positionStart, itemCount)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            val startPos: Int = indexOfHolder(this)
            if (startPos != invalidIndex) {
                totalCount -= itemCount
                notifyItemRangeRemoved(startPos + positionStart, itemCount)
            }
        }

        /**
         * The size does not change, so totalCount is left alone.
         */
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            val startPos: Int = indexOfHolder(this)
            if (startPos != invalidIndex) {
                notifyItemRangeChanged(startPos + positionStart, itemCount)
            }
        }
    }


}
