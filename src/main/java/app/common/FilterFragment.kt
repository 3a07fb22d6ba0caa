/*
 * Hosts the video editor's filter panel. It shows a horizontal list of filters and a strip of
 * category tabs, and scroll and tab listeners keep the two in step. Picking a filter applies it
 * straight to streamingVideo as a live preview, downloading its assets first when needed, and
 * shows or hides the editor's intensity bar. The done button writes the selection into
 * editVideoInfo, commits the preview through EditTaskManager, saves a draft and reports. Cancel or
 * back restores the filter from the previous EditVideoInfo and resets the preview, asking first
 * once any filter was picked. initViews must run before clicks or setFilterIntensity, since it
 * creates the adapters and layout managers.
 */
package app.common

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListTabItem
import com.bilibili.bbq.editor.videoeditor.home.fragment.BaseVideoEditFragment

import tv.danmaku.android.log.BLog
import app.common.EditorUtils as VideoUtil
import app.common.EventReporter as VideoEditTracker

class FilterFragment : BaseVideoEditFragment(), View.OnClickListener {
    companion object {
        /**
         * Builds the fragment with an empty argument Bundle, so no values are passed in.
         */
        fun newInstance(): FilterFragment {
            val args = Bundle()
            val fragment = FilterFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var filterRecycler: RecyclerView? = null
    private var cancelButton: ImageView? = null
    private var doneButton: ImageView? = null
    private var filterAdapter: FilterListAdapter? = null
    private var tabAdapter: FilterTabAdapter? = null
    private var filterLayoutManager: LinearLayoutManager? = null
    private var tabLayoutManager: LinearLayoutManager? = null

    /**
     * Last value of findLastVisibleItemPosition seen by the scroll listener, so the listener
     * reacts only when that position changes.
     */
    private var currentPosition = 0
    private var tabRecycler: RecyclerView? = null
    /**
     * Set on the first filter pick and never cleared here; it decides whether leaving shows the
     * give-up dialog.
     */
    private var filterEdited = false
    /**
     * Tab index last seen by the scroll listener; starting at -1 makes the first computed index
     * count as a change.
     */
    private var currentTabPosition = -1

    override fun createPresenter(): BasePresenter<Any> {
        return createFilterPresenter()
    }

    /**
     * Concrete presenter for this screen, returned through createPresenter.
     */
    protected fun createFilterPresenter(): FilterTypeImpl {
        return FilterTypeImpl()
    }

    override fun initViews(parentView: View, savedInstanceState: Bundle?) {
        super.initViews(parentView, savedInstanceState)
        cancelButton = parentView.findViewById(R.id.imv_bottom_cancel)
        doneButton = parentView.findViewById(R.id.imv_bottom_done)
        cancelButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)

        initPlaceholder()
        initRecyclerViews(parentView)
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_filter_fragment
    }

    /**
     * Matches the clicked view's id against the two buttons' ids; clicks on any other view are
     * ignored.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == cancelButton?.id) {
            confirmExit()
        } else if (viewId == doneButton?.id) {
            confirmChanges()
        }
    }

    /**
     * Commits the current selection. The selected filter, even a "None" filter or null, always
     * overwrites editVideoInfo.filterInfo, but only a filter whose id is not "None" marks the
     * video as edited.
     */
    private fun confirmChanges() {
        val selectedItem = filterAdapter?.getCurrentSelectedItem()
        val selectedFilterInfo = selectedItem?.filterInfo

        if (selectedFilterInfo != null && "None" != selectedFilterInfo.filter_id) {
            editVideoInfo?.let {
                it.setIsEdited(true)
            }
        }

        editVideoInfo?.let {
            it.filterInfo = selectedFilterInfo
        }

        // Gives the preview the same filter that was just stored, so playback matches the saved
        // edit.
        streamingVideo?.setFilter(selectedFilterInfo)

        EditTaskManager.getInstance().commitPreview()

        editActivity?.saveDraft()

        // Must run after editVideoInfo.filterInfo is written above, because reportFilterApplied
        // reads it back from there.
        reportFilterApplied()

        editActivity?.backToFilter()
    }

    /**
     * The reported id and intensity stay at 0 and 0f when there is no filter or its id is -1.
     */
    private fun reportFilterApplied() {
        var filterId = 0
        var intensity = 0f

        editVideoInfo?.let {
            val filterInfo = it.filterInfo
            if (filterInfo != null && filterInfo.id != -1) {
                filterId = it.filterInfo.id
                intensity = it.filterInfo.filter_intensity
            }
        }

        // The non-null assertion relies on initRecyclerViews having created the layout manager.
        val currentPos = filterLayoutManager!!.findFirstVisibleItemPosition()
        // The reported count is the span between the last and first visible list positions; for
        // example, first 3 and last 7 gives 4.
        val filterChangedTimes = kotlin.math.abs(filterLayoutManager!!.findLastVisibleItemPosition() - currentPos)

        VideoEditTracker.trackFilterOk(filterId, filterChangedTimes, intensity, System.currentTimeMillis() - attachTime)
    }

    /**
     * Uses the same visible-span measure as reportFilterApplied and sends it with the time spent
     * since attachTime.
     */
    private fun reportFilterDiscarded() {
        val firstVisible = filterLayoutManager!!.findFirstVisibleItemPosition()
        val lastVisible = filterLayoutManager!!.findLastVisibleItemPosition()
        val changes = kotlin.math.abs(lastVisible - firstVisible)

        VideoEditTracker.trackFilterBack(changes, System.currentTimeMillis() - attachTime)
    }

    /**
     * Discards the preview by giving the previous EditVideoInfo's filter, which may be null, back
     * to streamingVideo before leaving.
     */
    private fun restoreOriginalFilter() {
        val videoInfo = getPreviousEditVideoInfo()
        val originalFilter = videoInfo?.filterInfo

        streamingVideo?.setFilter(originalFilter)

        // Seeks only when getPosition returns a value.
        getPosition()?.let { seekTo(it) }

        EditTaskManager.getInstance().resetPreview()

        reportFilterDiscarded()

        editActivity?.backToFilter()
    }

    private fun initRecyclerViews(parentView: View) {
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so this matches the tab list built
        // below.
        filterLayoutManager = LinearLayoutManager(getAppContext(), 0, false)
        filterAdapter = FilterListAdapter(getAppContext(), createFilterListener())

        filterRecycler = parentView.findViewById(R.id.filter_rv)
        filterRecycler?.setLayoutManager(filterLayoutManager)
        filterRecycler?.setAdapter(filterAdapter)

        filterRecycler?.let { rv ->
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Scrolls are ignored until FilterItemProvider reports its list loaded, so tab
                    // lookups run only against loaded data.
                    if (!FilterItemProvider.getInstance().isLoaded) {
                        return
                    }

                    // The last visible filter position decides the tab. For example, if it moves
                    // from 5 to 9, the tab owning position 9 is selected and the tab strip scrolls
                    // so that tab sits at the left edge.
                    val newPadding = filterLayoutManager!!.findLastVisibleItemPosition()
                    if (newPadding != currentPosition) {
                        currentPosition = newPadding
                        tabAdapter?.selectTabForPosition(newPadding)

                        val tabIndex = tabAdapter!!.getTabIndexForPosition(newPadding)
                        BLog.e(tag, "tabPos=" + tabIndex)

                        if (currentTabPosition != tabIndex) {
                            currentTabPosition = tabIndex
                            BLog.e(tag, "currtntTabPos=" + currentTabPosition)
                        }

                        // Scrolls the tab strip whenever the filter position changed, even if the
                        // tab index stayed the same.
                        tabLayoutManager?.scrollToPositionWithOffset(tabIndex, 0)
                    }
                }
            })
        }

        filterRecycler?.let { rv ->
            rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Only the item at adapter position 0 gets a 10 dp left inset; all later items
                    // keep zero offsets.
                    val adapterPosition = parent.getChildAdapterPosition(view)
                    if (adapterPosition == 0) {
                        outRect.left = DensityUtils.dp2px(activity, 10f)
                    }
                }
            })
        }

        tabLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        tabAdapter = FilterTabAdapter(parentView.context)
        tabAdapter?.setTabSelectListener(createTabListener())

        tabRecycler = parentView.findViewById(R.id.rv_filter_tab)
        tabRecycler?.setLayoutManager(tabLayoutManager)
        tabRecycler?.setAdapter(tabAdapter)
    }

    private fun createTabListener(): FilterTabAdapter.TabSelectListener {
        return object : FilterTabAdapter.TabSelectListener {
            override fun onTabSelected(item: FilterListTabItem) {
                // Brings the tab's first filter to the left edge. The resulting scroll fires the
                // filter list's scroll listener, which then selects the tab that owns the last
                // visible position.
                filterLayoutManager?.scrollToPositionWithOffset(item.startPosition, 0)

                VideoEditTracker.trackFilterClass(item.labelText)
            }
        }
    }

    private fun createFilterListener(): FilterListAdapter.FilterListener {
        return object : FilterListAdapter.FilterListener {
            /**
             * The screen is marked edited before any check, so even a pick that fails below still
             * triggers the give-up dialog on exit.
             */
            override fun onFilterSelected(filterListItem: FilterListItem, position: Int) {
                filterEdited = true
                BLog.e(tag, "onSelected,position=$position")

                // Without a streaming video, the listener returns before applying, refreshing or
                // tracking.
                if (streamingVideo == null) {
                    BLog.e(tag, "nvsStreamingVideo is null please reset")
                    return
                }

                val filterInfo = filterListItem.filterInfo
                // A "None" filter is applied directly and then hides the intensity bar. Any other
                // filter goes through applySelectedFilter, which shows the bar at that filter's
                // intensity.
                if (filterInfo != null && filterInfo.filter_id != null && filterInfo.filter_id == "None") {
                    // 应用空白滤镜
                    val applied = streamingVideo!!.setFilter(filterListItem.filterInfo)
                    if (applied) {
                        closeEditor()
                    } else {
                        ToastUtils.showToast(
                            ForegroundTracker.getAppContext(),
                            getString(R.string.video_editor_filter_can_not_used)
                        )
                    }
                } else {
                    applySelectedFilter(filterListItem)
                }

                // Refreshes the frame through seekIfNotPlaying, so a paused preview shows the new
                // filter.
                updatePreview()

                if (filterListItem.filterInfo != null) {
                    VideoEditTracker.trackFilterSelect(2, position, filterListItem.filterInfo!!.id)
                }
            }

            /**
             * Fires for items that still need their assets. It tracks the pick and starts
             * downloadAndApply, or returns early when filterUrl is empty.
             */
            override fun onFilterAdjusted(filterListItem: FilterListItem, position: Int) {
                BLog.e(tag, "onDownload,position=$position")
                if (TextUtils.isEmpty(filterListItem.filterUrl)) {
                    BLog.e(tag, "filterUrl is null")
                    return
                }

                if (filterListItem.filterInfo != null) {
                    VideoEditTracker.trackFilterSelect(0, position, filterListItem.filterInfo!!.id)
                }

                downloadAndApply(filterListItem)
            }

            /**
             * Restores an initial selection by scrolling to it and showing or hiding the intensity
             * bar, without calling setFilter on streamingVideo.
             */
            override fun onInitialFilterSelected(filterListItem: FilterListItem, position: Int) {
                BLog.e(tag, "onRestore,position=$position")
                filterLayoutManager?.scrollToPositionWithOffset(position, 0)
                val filterInfo = filterListItem.filterInfo

                when (filterInfo?.filter_id) {
                    "None" -> closeEditor()
                    else -> applyFilterToEditor(true, filterInfo!!.filter_intensity)
                }
            }
        }
    }

    /**
     * Forwards whether the intensity bar is shown, and at what value, to the edit activity.
     */
    private fun applyFilterToEditor(apply: Boolean, intensity: Float) {
        editActivity?.updateProcessBar(apply, intensity)
    }

    /**
     * Turns the slider value into a float by dividing by GuideConfig.guideVersion, then sends it
     * to both the preview and the adapter. Nothing happens when the adapter is unset or its filter
     * path is empty.
     */
    fun setFilterIntensity(intensity: Int) {
        if (filterAdapter == null) {
            return
        }

        val filterPath = filterAdapter!!.getFilterPath()
        if (!TextUtils.isEmpty(filterPath)) {
            val realIntensity = intensity.toFloat() / GuideConfig.guideVersion

            streamingVideo?.setFilterIntensity(realIntensity)
            filterAdapter?.setFilterIntensity(realIntensity)

            updatePreview()
        }
    }

    /**
     * Fetches the item's assets through FilterAssetsLoader. On success it fills in file paths by
     * suffix from the downloaded folder, updates the adapter's entry for this url, and may apply
     * the filter.
     */
    fun downloadAndApply(filterListItem: FilterListItem) {
        val url = filterListItem.filterUrl
        if (TextUtils.isEmpty(url)) {
            BLog.e(tag, "error :filter url is empty")
            return
        }

        FilterAssetsLoader.download(filterListItem, object : DownloadTypes.DownloadObserver {
            override fun onSuccess(path: String) {

                val filterType = filterListItem.filterInfo?.filter_type
                if (filterType != null) {
                    // Type 1 keeps the .png from the folder. Types 2 and 3 keep the .videofx and
                    // .lic files and install them through FilterItemProvider, which returns the
                    // new filter_id stored on the item.
                    if (filterType == 1) {
                        val lutImagePath = VideoUtil.findFileBySuffix(path, ".png")
                        filterAdapter?.updateFilterInfo(url!!, lutImagePath, "", "Lut")
                    } else if (filterType == 2 || filterType == 3) {
                        filterListItem.filterInfo?.filter_path = VideoUtil.findFileBySuffix(path, ".videofx")
                        filterListItem.filterInfo?.filter_lic = VideoUtil.findFileBySuffix(path, ".lic")

                        val filterId = FilterItemProvider.installFilterPackage(
                            filterListItem.filterInfo?.filter_path,
                            filterListItem.filterInfo?.filter_lic
                        )
                        BLog.e(tag, "create new filterId$filterId")
                        filterListItem.filterInfo?.filter_id = filterId

                        filterAdapter?.updateFilterInfo(
                            url,
                            filterListItem.filterInfo?.filter_path,
                            filterListItem.filterInfo?.filter_lic,
                            filterListItem.filterInfo?.filter_id
                        )
                    }
                }

                // Applies the filter only if the adapter's current name still equals this
                // download's url. This way a download that finishes after the user picked
                // something else does not override that choice.
                val currentFilterId = filterAdapter?.getFilterName()
                if (!TextUtils.isEmpty(currentFilterId) && currentFilterId == url && streamingVideo != null) {
                    applySelectedFilter(filterAdapter?.getCurrentSelectedItem()!!)
                    updatePreview()
                }
            }

            override fun onProgress(progress: Int) {
            }

            // Error and cancel are handled the same way, and handling is skipped once the activity
            // is gone or finishing.
            override fun onError(message: String) {
                if (activity != null && activity?.isFinishing == false) {
                    handleDownloadError(filterListItem, activity!!)
                }
            }

            override fun onCancel(url: String) {
                if (activity != null && activity?.isFinishing == false) {
                    handleDownloadError(filterListItem, activity!!)
                }
            }
        })
    }

    /**
     * Sets the item's downLoadStatus to 4, deletes any file stored for its url, and shows a
     * network error toast.
     */
    private fun handleDownloadError(item: FilterListItem, context: Context) {
        item?.downLoadStatus = 4
        item.filterUrl?.let { FilterAssetsLoader.deleteFile(it) }

        ToastUtils.showToast(context, R.string.bbq_edit_network_error)
    }

    /**
     * A null item does nothing. When setFilter succeeds and the item has a filter, the intensity
     * bar is shown at that filter's intensity; otherwise a toast says the filter cannot be used.
     */
    private fun applySelectedFilter(item: FilterListItem?) {
        if (item == null) {
            return
        }
        val builtInFilter = item.filterInfo
        val applied = streamingVideo!!.setFilter(builtInFilter)

        if (applied && builtInFilter != null) {
            applyFilterToEditor(
                true,
                builtInFilter.filter_intensity
            )
        } else {
            ToastUtils.showToast(
                ForegroundTracker.getAppContext(),
                getString(R.string.video_editor_filter_can_not_used)
            )
        }
    }

    /**
     * Edit state as it stood before this screen opened, which is the source for restoring on exit.
     */
    protected fun getPreviousEditVideoInfo(): EditVideoInfo? {
        return EditTaskManager.getInstance().previousVideoInfo
    }

    /**
     * Hides the intensity bar; the 0f value only fills the parameter.
     */
    private fun closeEditor() {
        applyFilterToEditor(false, 0f)
    }

    private fun updatePreview() {
        val streamingVideo = streamingVideo
        streamingVideo?.seekIfNotPlaying()
    }

    /**
     * Always consumes the back press and routes it into the same flow as the cancel button.
     */
    fun onBackPressed(): Boolean {
        confirmExit()
        return true
    }

    /**
     * With no edits, the screen exits at once. With edits it asks first, and only the positive
     * button restores; the negative button or cancelling the dialog leaves the screen open. With
     * no live activity, nothing happens.
     */
    private fun confirmExit() {
        if (filterEdited) {
            if (activity != null && activity?.isFinishing == false) {
                BaseAlertDialog.Builder(activity!!)
                    .setMessage(R.string.bbq_editor_video_is_or_not_filter_give_up)
                    .setCancelable2(true)
                    .setNegativeButton(R.string.bbq_editor_video_cancel, NoOpClickListener)
                    .setPositiveButton(R.string.bbq_editor_video_give_up, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            restoreOriginalFilter()
                        }
                    })
                    .create()
                    .show()
            }
        } else {
            restoreOriginalFilter()
        }
    }

    /**
     * Gives null when there is no adapter, no selected item, or no filter on that item.
     */
    fun getSelectedFilterInfo(): FilterInfo? {
        val currentItem = filterAdapter?.getCurrentSelectedItem()
        return currentItem?.filterInfo
    }

    /**
     * Called from initViews but has an empty body.
     */
    private fun initPlaceholder() {
    }
}
