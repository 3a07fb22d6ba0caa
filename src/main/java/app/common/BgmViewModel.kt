/*
 * Drives one expandable section of a list: a header row built from an archive, followed by its
 * pages as selectable rows. Clicking the header fills items with the pages, either from cached
 * children or from a fetch. itemsObserver forwards each change to items shifted one row down past
 * the header, so a parent adapter sees flat positions. Picking a page marks it as downloading and
 * unmarks the others. clickListener hears header and page actions so the owner can recheck
 * hasSelection. bind must run first; until then the section reports zero rows.
 */
package app.common

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import com.bilibili.okretro.BiliApiDataCallback
import tv.danmaku.android.log.BLog

class BgmViewModel() : ObservableListAdapter() {

    /**
     * Called on every action from the header or from any page row; the owning list uses it to
     * recheck selection across sections.
     */
    var clickListener: CoverItemViewModel.ActionListener? = null

    companion object BgmCompanion {
        private const val STATE_NONE = -1
        private const val STATE_ITEMS = 1
        private const val STATE_LOADED = 2
        private const val STATE_FAILED = 3
    }

    /**
     * Only read in bind: when true, binding moves state to STATE_FAILED instead of STATE_ITEMS.
     */
    private var pending = false
    /**
     * Whether the header is open. It is flipped after each header click, and a fetch result that
     * arrives while it is false is dropped.
     */
    private var selected = false
    /**
     * Stops loadBgm from starting a second fetch while one is running; both success and error
     * clear it.
     */
    private var loading = false

    /**
     * Page rows shown under the header; section row n maps to items[n - 1].
     */
    private val items = ObservableArrayList<BaseItemViewModel>()
    private val itemsObserver: ObservableList.OnListChangedCallback<ObservableList<BaseItemViewModel>> =
        object :
            ObservableList.OnListChangedCallback<ObservableList<BaseItemViewModel>>() {
            override fun onChanged(sender: ObservableList<BaseItemViewModel>) {
                BLog.e("xxx", "onChanged")
                needsRecount = true
                notifyChanged()
            }

            override fun onItemRangeChanged(
                sender: ObservableList<BaseItemViewModel>,
                positionStart: Int,
                itemCount: Int
            ) {
                BLog.e(
                    "xxx",
                    "onItemRangeChanged positionStart=$positionStart ，itemCount=$itemCount"
                )
                // The header holds row 0, so list index i is section row i + 1: a change of 2
                // items from index 0 becomes rows 1 and 2. The size does not change, so no recount
                // is needed.
                notifyItemRangeChanged(positionStart + 1, itemCount)
            }

            override fun onItemRangeInserted(
                sender: ObservableList<BaseItemViewModel>,
                positionStart: Int,
                itemCount: Int
            ) {
                BLog.e(
                    "xxx",
                    "onItemRangeInserted positionStart=$positionStart ，itemCount=$itemCount"
                )
                // Insertions and removals change the size, so itemCount recomputes on its next
                // read.
                needsRecount = true
                notifyItemRangeInserted(positionStart + 1, itemCount)
            }

            override fun onItemRangeMoved(
                sender: ObservableList<BaseItemViewModel>,
                fromPosition: Int, toPosition: Int, itemCount: Int
            ) {
                BLog.e(
                    "xxx",
                    "onItemRangeMoved positionStart=$fromPosition ，itemCount=$itemCount"
                )
                needsRecount = true
                notifyChanged()
            }

            override fun onItemRangeRemoved(
                sender: ObservableList<BaseItemViewModel>,
                positionStart: Int,
                itemCount: Int
            ) {
                BLog.e(
                    "xxx",
                    "onItemRangeRemoved positionStart=$positionStart ，itemCount=$itemCount"
                )
                needsRecount = true
                notifyItemRangeRemoved(positionStart + 1, itemCount)
            }
        }
    /**
     * Stays STATE_NONE until bind runs, and itemCount returns 0 in that state.
     */
    private var state = STATE_NONE
    private var cachedCount = 0
    private var needsRecount = false

    private var bgmItem: CoverItemViewModel? = null
    private var emptyItem: MaterialItem? = null

    constructor(parent: ObservableListAdapter) : this() {
        state = STATE_NONE
        cachedCount = 0
        needsRecount = false
        bgmItem = null
        emptyItem = null
    }

    /**
     * Binds only once, because later calls see that state has left STATE_NONE. It sets
     * needsRecount so the first count is 1, the header alone. itemsObserver is attached only here,
     * so changes to items made before bind are not forwarded.
     */
    fun bind(bean: ArcListBean.Arc) {
        if (state != STATE_NONE) return
        bgmItem = CoverItemViewModel(bean)
        state = if (pending) STATE_FAILED else STATE_ITEMS
        needsRecount = true

        bgmItem?.itemClickListener = createItemClickListener()
        bgmItem?.actionListener = object : CoverItemViewModel.ActionListener {
            override fun onAction() {
                clickListener?.onAction()

            }

        }
        items.addOnListChangedCallback(itemsObserver)
    }

    /**
     * The first click checks the header and loads its pages; the next click unchecks it and
     * empties items. selected is flipped after either branch, so the test sees the state from
     * before this click.
     */
    private fun createItemClickListener(): CoverItemViewModel.ItemClickListener {
        return object : CoverItemViewModel.ItemClickListener {
            override fun onClick() {
                if (!selected) {
                    bgmItem?.let {
                        updateItemState(it, true)
                        loadBgm(it.index)
                    }

                } else { //取消loadbgm
                    updateItemState(bgmItem, false)
                    clearItems()
                }
                selected = !selected
            }

        }
    }

    private fun loadBgm(id: Int) {
        // Pages fetched once are kept in the header's children, so reopening refills items without
        // a request; clear then addAll reach itemsObserver as a removal and an insertion.
        val children = bgmItem!!.children
        if (children.size > 0) {
            items.clear()
            items.addAll(children)
            return
        }
        if (loading) return
        loading = true
        VideoRequests.fetchPages(id, object : BiliApiDataCallback<PagesItemBean?>() {
            override fun onDataSuccess(data: PagesItemBean?) {
                onPages(data)
            }

            fun onPages(result: PagesItemBean?) {
                loading = false
                // The header may have been closed while the request ran; the result is then
                // discarded, but loading is still reset.
                if (!selected) return
                setBgmList(result?.pages)
            }

            // Failure only resets loading and shows a toast. selected stays true, so the header
            // stays checked with no pages until it is clicked again.
            override fun onError(t: Throwable?) {
                loading = false
                ToastUtils.show(
                    ForegroundTracker.getAppContext(),
                    ForegroundTracker.getAppContext().getString(R.string.bbq_editor_bgm_network_anomaly)
                )
            }
        })
    }

    /**
     * A null or empty list leaves items and children untouched. Each page becomes a MaterialItem
     * with the single-choice select listener and a listener that forwards actions to
     * clickListener.
     */
    fun setBgmList(list: List<PagesItemBean.PagesBean>?) {
        if (list.isNullOrEmpty()) return
        val newItems = ArrayList<MaterialItem>(list.size)
        for (bean in list) {
            val materialItem = createMaterialItem(bean)
            materialItem.setListener(createSelectListener(materialItem))
            materialItem.setListener(object : CoverItemViewModel.ActionListener {
                override fun onAction() {
                    clickListener?.onAction()
                }
            })
            newItems.add(materialItem)
        }
        items.addAll(newItems)

        // children becomes a snapshot of items; loadBgm reuses it, and hasSelection and
        // selectedPage read it even after items is cleared.
        bgmItem?.children?.clear()
        bgmItem?.children?.addAll(items)
    }

    protected fun clearItems() {
        if (items.isNotEmpty()) {
            items.clear()
        }
    }

    private fun createMaterialItem(bean: PagesItemBean.PagesBean): MaterialItem {
        return MaterialItem(bean)
    }

    /**
     * Recomputed only after a structural change, as header plus pages: 3 pages give 4 rows.
     */
    override val itemCount: Int get() {
        if (state == STATE_NONE) return 0
        if (needsRecount) {
            cachedCount = items.size + 1
            isLoaded()
            needsRecount = false
        }
        return cachedCount
    }

    // 1: cover header, 4: trailing item, 2: page item
    override fun getItemViewType(position: Int): Int {
        if (position == 0) return 1
        if (position > items.size) return 4
        return 2
    }

    /**
     * Maps a row to its model the same way getItemViewType does. A model of the wrong class yields
     * null after its stack trace is printed, instead of throwing.
     */
    override fun <VM : BaseItemViewModel> getViewModel(clazz: Class<VM>, position: Int): VM? {
        val data = when {
            position == 0 -> bgmItem
            position > items.size -> emptyItem
            else -> items[position - 1]
        }
        return try {
            clazz.cast(data)
        } catch (e: ClassCastException) {
            e.printStackTrace()
            null
        }
    }

    protected fun isLoaded(): Boolean {
        return state == STATE_ITEMS || state == STATE_LOADED
    }

    /**
     * Checking clears selected and sets checked. Unchecking clears checked and then finds the
     * first page in items marked downloading; if there is one, the header is marked selected and
     * its videos text becomes that page's name. The return leaves the whole method, and with no
     * marked page selected keeps its value. It reads items, so it must run before clearItems.
     */
    private fun updateItemState(coverItem: CoverItemViewModel?, checked: Boolean) {
        if (!checked) {
            coverItem?.checked?.set(false)
            items.forEach {
                if (it !is MaterialItem) {
                } else if (it.downloading.get()) {
                    coverItem?.selected?.set(true)
                    it.name?.run { coverItem?.videos?.set(this) }
                    return
                }
            }

        } else {
            coverItem?.selected?.set(false)
            coverItem?.checked?.set(true)
        }
    }


    /**
     * Makes page picking single-choice: clicking target toggles its downloading flag and clears
     * the flag on every other page. A non-MaterialItem ends the scan, because the return leaves
     * onClick.
     */
    private fun createSelectListener(target: MaterialItem): CoverItemViewModel.ItemClickListener {
        return object : CoverItemViewModel.ItemClickListener {
            override fun onClick() {
                items.forEach {
                    if (it !is MaterialItem) return
                    if (it == target) {
                        it.downloading.set(!it.downloading.get())
                    } else {
                        if (it.downloading.get()) {
                            it.downloading.set(!it.downloading.get())
                        }
                    }
                }
            }
        }
    }

    /** The page marked for download (the picked one), if any. */
    fun selectedPage(): MaterialItem? =
        bgmItem?.children?.firstOrNull { it is MaterialItem && it.downloading.get() } as MaterialItem?

    fun hasSelection(): Boolean {
        // Counts as a selection when the header is selected or when any page in children is
        // marked. children is read rather than items, so a pick still counts after the header is
        // closed.
        bgmItem ?: return false
        val header = bgmItem!!
        if (header.selected.get()) {
            return true
        }
        if (header.children.isNotEmpty()) {
            for (item in header.children) {
                if (item is MaterialItem) {
                    if (item.downloading.get()) {
                        return true
                    }
                }
            }
        }
        return false
    }

}
