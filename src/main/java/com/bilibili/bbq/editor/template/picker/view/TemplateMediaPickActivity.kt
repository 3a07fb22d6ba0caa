/*
 * Lets the user pick videos for a template theme and passes them to TemplateEditThumbActivity. One
 * observable list, selectedMedia, is shared by the three-column grid adapter and the horizontal
 * strip adapter. The grid adapter is given the list to fill, and each change to the list is
 * forwarded to the strip adapter through a list callback. Dragging in the strip swaps entries in
 * the same list. initContent builds the views and reads the theme from the intent, initData loads
 * video folders into the grid, and the next button turns the list into an EditVideoInfo.
 */
package com.bilibili.bbq.editor.template.picker.view

import com.bilibili.qing.R

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.common.DensityUtils
import app.common.FolderLoadCallback
import app.common.NetworkActivity
import app.common.PageStatsProvider
import app.common.SelectItemAdapter
import app.common.SelectListViewModel
import app.common.ToastUtils
import app.common.ToolbarHelper
import app.common.EventReporter as VideoEditTracker
import app.common.VideoFolderLoader
import app.common.ViewListAdapter

import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.core.extension.makeGone
import com.bilibili.bbq.core.extension.makeVisible
import com.bilibili.bbq.editor.capture.CaptureNavigator
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean
import com.bilibili.bbq.editor.mediapicker.bean.ImageFolder
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import app.common.GridSpacingDecoration as GridSpacingItemDecoration
import com.bilibili.bbq.editor.mediapicker.ui.widget.ItemDragCallback
import com.bilibili.bbq.editor.template.picker.view.adapter.SelectedMediaAdapter
import com.bilibili.bbq.editor.template.picker.view.adapter.SwipeVmListAdapter
import com.bilibili.bbq.editor.template.picker.view.adapter.VmPagerAdapter
import com.bilibili.bbq.editor.template.thumb.TemplateEditThumbActivity
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.Collections

import tv.danmaku.android.log.BLog

class TemplateMediaPickActivity : NetworkActivity(), PageStatsProvider {
    companion object {
        /**
         * Public getter with a private setter, so callers can put the TemplateThemeBean extra
         * under this key while only this class could change it; initContent reads the extra with
         * it.
         */
        var themeInfoKey: String = "template_theme_info"
            private set

        private const val logTag = "TemplateMediaPickActivity"
    }

    private lateinit var mMediaPickerPagerAdapter: VmPagerAdapter
    private lateinit var mMediaPicker: VideoFolderLoader

    private lateinit var mVideoListView: RecyclerView
    private lateinit var mLLEmptyVideo: View
    private lateinit var templateVideoPickAdapter: SelectedMediaAdapter
    private lateinit var mTabs: TabLayout
    private lateinit var mMediaViewPager: ViewPager
    private lateinit var mSelectedListView: RecyclerView


    private lateinit var mSelectedMediaAdapter: SwipeVmListAdapter

    private val selectedMedia: ObservableArrayList<SelectItemAdapter> = ObservableArrayList()

    /**
     * Stays -1 until initContent copies the theme id from the intent, so getArgs reports "-1" if
     * it is called earlier.
     */
    private var themeId: Int? = -1


    override fun createToolbar(): Toolbar {
        return ToolbarHelper.Builder(this).setHideNavigation(true).addClickListener(
            R.id.toolbar_close,
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onBackPressed()
                }
            }).build()
    }

    override fun getArgs(): Array<String> {
        return arrayOf(themeId.toString())
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_activity_template_picker
    }

    override fun getPageName(): String {
        return "theme-video-upload"
    }

    override fun getEventId(): String {
        return "bbq.theme-video-upload.0.0.pv"
    }

    override fun isTrack(): Boolean {
        return true
    }

    /**
     * The view setup helpers run before the intent is read, so a missing extras bundle (the !!
     * fails) or an extra that is not a TemplateThemeBean (the cast fails) throws only after the
     * lists exist.
     */
    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)

        mMediaViewPager = findViewById<ViewPager>(R.id.vp_picker_page)!!
        mTabs = findViewById<TabLayout>(R.id.vp_picker_tab)!!
        initSelectedListView()
        initMediaList()
        initEmptyHook()
        val serializableExtra = intent.extras!!.getSerializable(themeInfoKey) as TemplateThemeBean
        themeId = serializableExtra.id
        BLog.e("xxx", "serializableExtra=" + serializableExtra)


        findViewById<TextView>(R.id.nextButton)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val editVideoInfo = EditVideoInfo()
                    templateVideoPickAdapter.selectedImages
                    // An empty selection stops here with only a log entry, so nothing is launched.
                    if (selectedMedia.isEmpty()) {
                        BLog.e(logTag, "select video is null or empty please check it")
                        return
                    }

                    if (selectedMedia.isNotEmpty()) {
                        val imageItem = selectedMedia!![0]
                        // The elvis applies before the comparison, so a null duration counts as 0
                        // and is rejected. Only the first selected item is checked: if it has a
                        // duration of 3000, that is below 5000, so the toast shows and nothing is
                        // launched, whatever the later items hold.
                        if (imageItem.getDuration() ?: 0L < 5 * 1000) {
                            ToastUtils.showToast(
                                this@TemplateMediaPickActivity,
                                getString(R.string.bbq_template_duration_short_text)
                            )
                            return
                        }
                    }
                    CaptureNavigator.setEntrance(getString(R.string.bbq_template_default_topic) + " ")

                    val selectedImages = ArrayList<ImageItem>()
                    // Entries whose videoItem or imageItem is null are skipped, so selectedImages
                    // can be shorter than selectedMedia.
                    selectedMedia?.forEach {
                        val imageItem = it?.videoItem?.imageItem
                        if (imageItem != null) {
                            selectedImages.add(imageItem)
                        }
                    }
                    editVideoInfo.caller = "contribution"
                    editVideoInfo.videoSrc = "1"
                    // For example, two clips of 6000 and 8000 give isMultiP true, and the loop
                    // below reports a totalDuration of 14000 to the tracker.
                    editVideoInfo.isMultiP = selectedImages.size > 1
                    val videoList = arrayListOf<FileInfo>()
                    var totalDuration = 0L
                    selectedImages.forEach {
                        videoList.add(FileInfo(it.path))
                        totalDuration += it.duration
                    }
                    VideoEditTracker.trackThemeUploadNext(totalDuration)
                    editVideoInfo.videoList = videoList
                    // The launch sits inside the loop over videoList. Each launch passes the whole
                    // EditVideoInfo, the full image list and the theme bean.
                    editVideoInfo.videoList.forEach {
                        startActivityForResult(
                            TemplateEditThumbActivity.createIntent(
                                this@TemplateMediaPickActivity,
                                editVideoInfo, selectedImages,serializableExtra
                            ), 0x6f
                        )
                    }


                }
            })
    }

    /**
     * Builds the single ViewPager page that holds the media grid and wires the tabs to the pager.
     * It must run before folders are loaded, because the load callback uses mLLEmptyVideo and
     * templateVideoPickAdapter.
     */
    private fun initMediaList() {
        val context: Context = this

        // The layout is inflated without a parent, and its root must be a FrameLayout or the cast
        // throws.
        val mediaListLayout =
            LayoutInflater.from(context)
                ?.inflate(R.layout.bbq_editor_bili_media_picker_list, null) as FrameLayout
        mVideoListView = mediaListLayout.findViewById<RecyclerView>(R.id.rv_media_list)!!
        mLLEmptyVideo = mediaListLayout.findViewById<View>(R.id.ll_media_empty)!!



        templateVideoPickAdapter =
            SelectedMediaAdapter(selectedMedia)

        // The adapter reports whether the selection allows moving on. true makes the next button
        // enabled and fully opaque; false disables it and sets its alpha to 0.5.
        templateVideoPickAdapter.setDeleteListener(object : SelectListViewModel.SelectionListener {
            override fun onChanged(canNext: Boolean) {
                if (canNext) {
                    findViewById<TextView>(R.id.nextButton)!!.isEnabled = true
                    findViewById<TextView>(R.id.nextButton)!!.alpha = 1f
                } else {
                    findViewById<TextView>(R.id.nextButton)!!.isEnabled = false
                    findViewById<TextView>(R.id.nextButton)!!.alpha = 0.5f
                }
            }
        })
        mVideoListView.setLayoutManager(GridLayoutManager(context, 3))
        mVideoListView.setAdapter(templateVideoPickAdapter)
        val pxSpace: Int = dp2px(context, 4f).toInt()
        // The column count of 3 matches the grid span set above, with a 4dp gap converted to
        // pixels.
        mVideoListView.addItemDecoration(GridSpacingItemDecoration(3, pxSpace, false))

        //创建一个ViewPager页面的列表, 天机初始列表

        val pageViews = ArrayList<View>()
        pageViews.add(mediaListLayout)
        val dataItemAdapter =
            ViewListAdapter(pageViews)

        mMediaPickerPagerAdapter = VmPagerAdapter()
        mMediaPickerPagerAdapter.setVmAdapter(dataItemAdapter)
        mMediaViewPager.adapter = mMediaPickerPagerAdapter
        mTabs.setupWithViewPager(mMediaViewPager)
        //绑定事件
        mTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Assumes the TabLayout's first child is the strip that holds the tab views, and
                // that each tab view is a LinearLayout with its text at child index 1; any other
                // structure makes these casts throw.
                val tabStrip = mTabs.getChildAt(0) as ViewGroup
                val tabView = tabStrip.getChildAt(tab.position) as LinearLayout
                val tabTextView = tabView.getChildAt(1) as TextView
                tabTextView.setTypeface(tabTextView.typeface, Typeface.BOLD)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabStrip = mTabs.getChildAt(0) as ViewGroup
                val tabView = tabStrip.getChildAt(tab.position) as LinearLayout
                val tabTextView = tabView.getChildAt(1) as TextView
                tabTextView.setTypeface(tabTextView.typeface, Typeface.NORMAL)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
        mMediaViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(mTabs))

    }


    /**
     * Starts loading video folders. A null or empty result shows the empty view; otherwise only
     * the first folder's images are put into the grid.
     */
    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        mMediaPicker = VideoFolderLoader(
            this,
            null,
            object : FolderLoadCallback {
                override fun onFoldersLoaded(folders: MutableList<ImageFolder>?) {
                    if (folders == null || folders.size == 0) {
                        mLLEmptyVideo.makeVisible()
                    } else {
                        mLLEmptyVideo.makeGone()
                        val imageFolder = folders[0] //默认选择第一个文件夹
                        templateVideoPickAdapter.updateImages(imageFolder.images)
                    }
                }
            })
    }


    /**
     * Sets up the horizontal strip of chosen items over the same selectedMedia list the grid
     * adapter receives. Drag-to-reorder works through an ItemTouchHelper built with
     * ItemDragCallback around the strip adapter.
     */
    private fun initSelectedListView() {
        mSelectedMediaAdapter = SwipeVmListAdapter()
        mSelectedMediaAdapter.setVmList(selectedMedia)
        mSelectedListView = findViewById<RecyclerView>(R.id.selected_list_view)!!
        mSelectedListView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mSelectedListView.adapter = mSelectedMediaAdapter
        mSelectedListView.overScrollMode = View.OVER_SCROLL_NEVER
        val touchHelper = ItemTouchHelper(ItemDragCallback(mSelectedMediaAdapter))
        touchHelper.attachToRecyclerView(mSelectedListView)
        // getItemOffsets is overridden to give each item a 12dp right gap, replacing the offsets
        // the divider decoration would compute.
        mSelectedListView.addItemDecoration(object : DividerItemDecoration(this, RecyclerView.HORIZONTAL) {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.set(0, 0, DensityUtils.dp2px(this@TemplateMediaPickActivity, 12f), 0)
            }
        })

        // Forwards insertions, removals and in-place changes of selectedMedia to the strip
        // adapter, so a pick or deletion in the grid shows up in the strip. Moves and whole-list
        // changes are not forwarded.
        selectedMedia.addOnListChangedCallback(object :
            ObservableList.OnListChangedCallback<ObservableArrayList<SelectItemAdapter>>() {
            override fun onChanged(sender: ObservableArrayList<SelectItemAdapter>?) {
            }

            override fun onItemRangeChanged(
                sender: ObservableArrayList<SelectItemAdapter>,
                positionStart: Int,
                itemCount: Int
            ) {
                mSelectedMediaAdapter.notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeInserted(
                sender: ObservableArrayList<SelectItemAdapter>,
                positionStart: Int,
                itemCount: Int
            ) {
                mSelectedMediaAdapter.notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeMoved(
                sender: ObservableArrayList<SelectItemAdapter>,
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
            }

            override fun onItemRangeRemoved(
                sender: ObservableArrayList<SelectItemAdapter>,
                positionStart: Int,
                itemCount: Int
            ) {
                mSelectedMediaAdapter.notifyItemRangeRemoved(
                    positionStart,
                    itemCount
                )
            }
        })

        mSelectedMediaAdapter.swipeEndCallback = {
        }

        // Collections.swap makes two set calls on the observable list. Each reaches
        // onItemRangeChanged with a count of 1, so the strip redraws both positions after a drag.
        mSelectedMediaAdapter.swipeCallback = { fromPos, toPos ->
            Collections.swap(selectedMedia, fromPos, toPos)
        }
    }

    private fun initEmptyHook() {
    }

    override fun shouldUseLightStatusBar(): Boolean {
        return false
    }
}
