/*
 * Shows stickers as a five-column grid inside a bottom sheet, and reports picks, downloads and
 * closing as tracking events. The presenter is built in onCreate, and StickerItemProvider then
 * wraps it to feed StickerAdapter, so onCreate must run before onCreateView. The presenter calls
 * back through showStickers, showEmptyView and showError. A click either applies the sticker
 * through the parent PreviewTabFragment or starts a download whose result updates the provider. In
 * onStart the sheet's height and peek height are set to 45% of the usable content height; a layout
 * listener added there keeps that height current, and onStop removes it.
 */
package app.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bilibili.bbq.baseui.widget.StateLayout
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerItemProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import tv.danmaku.android.log.BLog
import com.bilibili.base.AppContext

class StickerDialogFragment : BottomSheetDialogFragment(), StickerContract.StickerView {
    private var bottomSheetView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Fraction of usable height given to the sheet: 2000 px usable gives (2000 * 0.45).toInt() =
     * 900 px.
     */
    private val ratio = 0.45f
    /**
     * Drives both the grid column count and the column maths in the item decoration.
     */
    private val spanCount = 5
    private var recyclerView: RecyclerView? = null
    private var stateLayout: StateLayout? = null
    private var titleView: TextView? = null
    private var presenter: EditStickerPresenter? = null
    private var adapter: StickerAdapter? = null
    private val tag = "VideoStickerDialogFragment"

    private var loader: StickerItemProvider? = null

    private var loadMoreListener: EndlessScrollListener? = null

    private var viewCache: HashMap<*, *>? = null;

    /**
     * Start point for every elapsed-milliseconds value sent to EventReporter; reset when the view
     * is created.
     */
    private var openTime = System.currentTimeMillis()

    /**
     * Usable height in pixels: the content view's height minus the bar height from DensityUtils.
     */
    private var screenHeight: Int = 0
    private var dialogHeight = 0
    /**
     * Kept so onStop can remove the same listener that updateScreenHeight added.
     */
    private var contentLayoutListener: View.OnLayoutChangeListener? = null

    companion object {
        fun newInstance(): StickerDialogFragment {
            val bundle = Bundle()
            val fragment = StickerDialogFragment();
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before onCreateView because setupRecyclerView passes this presenter to
        // StickerItemProvider; setValue(this) gives the presenter this view for its callbacks.
        presenter = createPresenter()
        presenter?.setValue(this)
    }

    protected fun getOpenTime() = openTime

    private fun createPresenter(): EditStickerPresenter {
        return EditStickerPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.bbq_editor_sticker_dialog, container, false)
        // Elapsed times in the tracking events therefore count from view creation, not from
        // construction.
        openTime = System.currentTimeMillis()
        // bindViews must come first: setupRecyclerView dereferences recyclerView with !! and would
        // throw if it were still null.
        bindViews(view)
        setupRecyclerView()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        titleView?.text = "贴纸"
        titleView?.setOnClickListener {
            ToastUtils.showText(this.activity, "贴纸", 1)
        }
    }

    private fun bindViews(view: View?) {
        stateLayout = view?.findViewById(R.id.status_view)
        // The list layout is put into the state layout first, so R.id.list is looked up inside the
        // state layout rather than the root view.
        stateLayout?.showContent(R.layout.bbq_layout_sticker_refresh_list)
        recyclerView =
            stateLayout?.findViewById(R.id.list)
        titleView = view?.findViewById(R.id.sticker_title)

        stateLayout?.setOnRetryClickListener {
            // Retry reloads with flags (true, false, 1), while scrolling to the end uses (false,
            // true, 1).
            stateLayout?.showLoading()
            presenter?.loadStickers(true, false, 1)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(context, spanCount)
        // The provider owns the sticker items, and the adapter reads from it.
        loader = StickerItemProvider(recyclerView!!.context, presenter)
        adapter = StickerAdapter(recyclerView!!.context, loader!!)
        adapter?.setOnStickerClickListener(createItemListener())

        // Registering the adapter as a change listener lets loader.notifyListeners, as called in
        // handleDownloadCancelled, refresh the grid. The apply listener sends applied stickers
        // down the same path as a click.
        loader!!.addChangeListener(adapter!!)
        loader!!.addApplyListener(object : StickerItemProvider.OnStickerApplyListener {
            override fun onStickerApplied(editStickerItem: EditStickerItem) {
                onStickerSelected(editStickerItem)
            }
        })

        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        requireContext().resources.getDimensionPixelSize(
            R.dimen.edit_sticker_padding
        )
        val topPadding =
            requireContext().resources.getDimensionPixelSize(R.dimen.edit_sticker_top_padding)
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Splits one padding value across the five columns. With topPadding 10, column 0
                // gets left 0 and right 8, column 1 gets left 2 and right 6, and column 4 gets
                // left 8 and right 0. Each gap between neighbouring columns is therefore right(c)
                // + left(c+1) = 10. Top and bottom both use the same value, so rows are 20 apart.
                val column = parent.getChildAdapterPosition(view) % spanCount
                outRect.top = topPadding
                outRect.bottom = topPadding
                outRect.left = topPadding * column / spanCount
                outRect.right = topPadding - (column + 1) * topPadding / spanCount
            }
        })

        loadMoreListener = object : EndlessScrollListener(layoutManager) {
            // The page number is only logged; each load-more call asks the presenter for the same
            // (false, true, 1).
            override fun onLoadMore(page: Int, view: RecyclerView) {
                BLog.e(tag, "onLoadMore:" + page.toString())
                presenter?.loadStickers(false, true, 1)
            }
        }
        recyclerView?.addOnScrollListener(loadMoreListener!!)
    }

    private fun onStickerSelected(stickerListItem: EditStickerItem) {
        // Caption mode 1 confirms the panel, applies the sticker and closes the sheet; mode 3 only
        // shows a limit toast; any other value does nothing. The cast throws unless the parent
        // fragment is a PreviewTabFragment.
        val captionMode = (parentFragment as app.common.PreviewTabFragment).getCaptionMode()
        if (captionMode == 1) {
            val previewFragment = parentFragment as app.common.PreviewTabFragment
            previewFragment.onPanelConfirm()
            previewFragment.applySticker(stickerListItem)
            dismiss()
        }
        else
            if (captionMode == 3) {
                ToastUtils.showRes(
                    AppContext.getApplication()!!, R.string.bbq_editor_sticker_max_over, 0
                )
            }
    }

    private fun createItemListener(): StickerAdapter.OnStickerClickListener {
        return object : StickerAdapter.OnStickerClickListener {
            override fun onStickerClick(stickerListItem: EditStickerItem, pos: Int) {
                // The value sent as itemCount comes from the parent's getPanelMode.
                val itemCount: Int = (parentFragment as app.common.PreviewTabFragment).getPanelMode()
                // Sends action code 1 when downloadStatus is 1 and 2 otherwise; the download path
                // sends 0.
                if (stickerListItem.downloadStatus == 1) {
                    EventReporter.trackStickerSelect(1, pos, System.currentTimeMillis() - getOpenTime(),
                        itemCount)
                } else {
                    EventReporter.trackStickerSelect(2, pos, System.currentTimeMillis() - getOpenTime(),
                        itemCount)
                }
                onStickerSelected(stickerListItem)
            }

            override fun onStickerDownload(stickerListItem: EditStickerItem, pos: Int) {
                val itemCount: Int = (parentFragment as app.common.PreviewTabFragment).getPanelMode()
                EventReporter.trackStickerSelect(0, pos, System.currentTimeMillis() - getOpenTime(),
                    itemCount)
                // The item is marked with status 1 before the download starts; if the download
                // fails or is cancelled, handleDownloadCancelled changes it to 4.
                stickerListItem.downloadStatus = 1
                downloadSticker(stickerListItem)
            }
        }
    }

    private fun downloadSticker(stickerListItem: EditStickerItem) {
        // Throws if the item has no editFxSticker or that sticker has no download URL.
        val downloadUrl = stickerListItem.editFxSticker!!.downloadUrl!!
        ResourceAssetsLoader.download(downloadUrl, object : DownloadTypes.DownloadObserver {
            override fun onSuccess(dir: String) {
                BLog.e(tag, "dir=$dir")
                // The callback can arrive after the fragment has detached, so the provider hears
                // of success only while an activity is attached.
                val activity = activity
                activity?.let {
                    loader?.onDownloadSuccess(it, downloadUrl)
                }
            }

            override fun onProgress(progress: Int) {
                BLog.e(tag, "progress=" + progress.toString())
            }

            // An error uses the URL captured when the download started, while a cancel uses the
            // URL the callback supplies. Both are skipped when there is no activity or it is
            // finishing.
            override fun onError(message: String) {
                BLog.e(tag, "message=$message")
                val activity = activity
                activity?.let {
                    if (!it.isFinishing) {
                        handleDownloadCancelled(it, downloadUrl)
                    }
                }
            }

            override fun onCancel(url: String) {
                val activity = activity
                activity?.let {
                    if (!it.isFinishing) {
                        handleDownloadCancelled(it, url)
                    }
                }
            }
        })
    }

    /**
     * Finds the item by URL and sets its status to 4, deletes the file, tells listeners so the
     * adapter redraws, then shows a network error toast. If no item matches, the file is still
     * deleted and the toast still shows.
     */
    private fun handleDownloadCancelled(context: Context, url: String) {
        BLog.e(tag, "onDownloadCancelled $url")
        val item = loader?.findItemByUrl(url)
        item?.downloadStatus = 4
        ResourceAssetsLoader.deleteFile(url)
        loader?.notifyListeners()
        ToastUtils.showMessage(context, R.string.bbq_edit_network_error)
    }
    //region dialog height adjust
    override fun onStart() {
        super.onStart()
        // The measured height can be zero or negative if the content view has not been laid out
        // yet. In that case the screen height minus the bar height is used instead.
        updateScreenHeight()
        if (screenHeight <= 0) {
            val displayMetrics = DensityUtils.getScreenHeight(context)
            screenHeight = displayMetrics - DensityUtils.getBarHeight(requireContext())
        }
        dialogHeight = (screenHeight * ratio).toInt();

        view?.let {
            (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
        }
        // Sheet height and peek height get the same value, so the sheet opens at its full 45%
        // height.
        updateBottomSheetHeight(dialogHeight)
        setupBottomSheetBehavior(dialogHeight)
    }

    override fun onStop() {
        // onStart adds a new listener each time, so it is removed here; otherwise every restart
        // would stack one more listener on the content view.
        contentLayoutListener?.let {
            activity?.window?.decorView?.findViewById<View>(android.R.id.content)
                ?.removeOnLayoutChangeListener(it)
        }
        contentLayoutListener = null
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        val window = dialog.window
        if (window != null) {
            // A transparent window with no dim leaves the screen behind the sheet visible and
            // undarkened.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setDimAmount(0f)
        }
        return dialog
    }

    private fun updateScreenHeight() {
        // Without a context, screenHeight keeps its previous value and no listener is added.
        if (context == null) {
            return
        }
        val window = requireActivity().window
        val contentView = window.decorView.findViewById<View>(android.R.id.content)!!
        screenHeight = contentView.height
        screenHeight -= DensityUtils.getBarHeight(requireContext())
        // Only updates the stored heights when the bottom edge moves. The sheet itself is resized
        // only on the next onStart, which reads dialogHeight.
        contentLayoutListener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, _, _, oldBottom ->
            if (bottom != oldBottom && context != null) {
                val
                        contentHeight = bottom - top
                screenHeight = contentHeight - DensityUtils.getBarHeight(requireContext())
                dialogHeight = (screenHeight * ratio).toInt();
            }
        }
        contentView.addOnLayoutChangeListener(contentLayoutListener)
    }

    private fun updateBottomSheetHeight(height: Int) {
        // The Material sheet container is looked up by its design_bottom_sheet id once and then
        // cached.
        if (bottomSheetView == null) {
            val bottomSheetDialog = dialog
            bottomSheetView =
                bottomSheetDialog?.findViewById(R.id.design_bottom_sheet)
        }

        if (bottomSheetView != null) {
            val params: ViewGroup.LayoutParams? =
                bottomSheetView!!.layoutParams
            if (params != null) {
                params.height = height
                bottomSheetView!!.layoutParams = params
            }
        }
    }

    private fun setupBottomSheetBehavior(peekHeight: Int) {
        if (bottomSheetView != null) {
            if (bottomSheetBehavior == null) {
                // the behavior is attached only after layout, so look it up on the view's queue
                bottomSheetView!!.post {
                    try {
                        bottomSheetBehavior =
                            BottomSheetBehavior.from(bottomSheetView!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (bottomSheetBehavior != null) {
                        bottomSheetBehavior!!.setPeekHeight(peekHeight)
                    }
                }
            }
            // After the first start the behavior is cached, so later calls set the peek height
            // right away instead of posting.
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior!!.setPeekHeight(peekHeight)
            }
        }
    }
    //endregion
    override fun showEmptyView() {
        BLog.e(tag, "showEmptyView")
        adapter?.clearItems()
        stateLayout?.showEmpty()
    }

    /**
     * Only logs; the load-more listener is not changed here.
     */
    override fun showNoMoreData() {
        BLog.e(tag, "renderEndingResult")
    }

    override fun showStickers(
        isLoadMore: Boolean,
        stickerItemList: java.util.ArrayList<EditStickerItem>?
    ) {
        BLog.e(tag, "stickerItemList=$stickerItemList")
        // 切换成功显示内容视图
        stateLayout?.initContent()
        // Items are appended whether or not isLoadMore is set; a null list still switches to the
        // content view.
        if (stickerItemList != null) {
            adapter?.addStickerItems(stickerItemList)
        }
    }

    override fun getHostContext(): Context? {
        return activity
    }

    override fun showError(isLoadMore: Boolean, errorMessage: String) {
        // The listener is marked busy for both kinds of failure. A first-load failure shows the
        // error state, whose retry reloads; a load-more failure only shows a toast.
        loadMoreListener?.markBusy()
        if (!isLoadMore) {
            stateLayout?.showError()
            return
        }

        ToastUtils.showMessage(
            context
            , R.string.bbq_edit_network_error
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports time since openTime together with the parent's panel mode; like the other parent
        // lookups, this throws if the parent is not a PreviewTabFragment.
        val itemCount: Int = (parentFragment as app.common.PreviewTabFragment).getPanelMode()
        EventReporter.trackStickerBack(System.currentTimeMillis() - openTime,
            itemCount)
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
