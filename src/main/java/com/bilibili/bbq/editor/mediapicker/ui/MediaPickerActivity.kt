/*
 * An activity that shows the device's videos and pictures in two grid tabs and a horizontal strip
 * of picks, all three backed by the one selected list. Grid selection callbacks, strip removals,
 * drags and preview results all end in EventVideoSelected or EventVideoSorted on EventBus. The
 * activity receives these itself and refreshes every adapter and the Next button. The folder
 * loaders fill the grids when ready. Next builds an EditVideoInfo from the picks and opens
 * MediaClipActivity with extras carried over from the launching intent.
 */
package com.bilibili.bbq.editor.mediapicker.ui

import com.bilibili.qing.R

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.common.FolderLoadCallback
import app.common.GridSpacingDecoration
import app.common.ImageFolderLoader
import app.common.ImagePickAdapter
import app.common.MediaGridAdapter
import app.common.NetworkActivity
import app.common.SelectedMediaAdapter
import app.common.TabPagerAdapter
import app.common.ToolbarHelper
import app.common.VideoFolderLoader
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.editor.bean.AudioRes
import com.bilibili.bbq.editor.clip.MediaClipActivity
import com.bilibili.bbq.editor.mediapicker.bean.ImageFolder
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.mediapicker.ui.widget.ItemDragCallback
import com.bilibili.bbq.editor.picker.event.EventVideoSelected
import com.bilibili.bbq.editor.picker.event.EventVideoSorted
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 相册 (activity://editor/media-picker/, the capture screen's album button): the device's videos and
 * pictures under their tabs and the strip of picks, one list shared by all three. Next hands the
 * picks, with the music, topic and statistics that the capture screen passed, on to the clip screen.
 */
class MediaPickerActivity : NetworkActivity() {
    /**
     * Picks in order, shared by reference with all three adapters, so a change here shows in each
     * adapter once it is refreshed.
     */
    private val selected = ArrayList<ImageItem>()
    private lateinit var videoAdapter: MediaGridAdapter
    private lateinit var imageAdapter: ImagePickAdapter
    private lateinit var selectedAdapter: SelectedMediaAdapter
    /**
     * Index 0 is the video page and index 1 the image page; show and the adapter setup depend on
     * this order.
     */
    private lateinit var pages: List<View>

    override fun getLayoutId(): Int = R.layout.bbq_editor_activity_template_picker

    override fun shouldUseLightStatusBar(): Boolean = false

    override fun createToolbar(): Toolbar {
        return ToolbarHelper.Builder(this).setHideNavigation(true)
            .addClickListener(R.id.toolbar_close) { onBackPressed() }
            .build()
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // Registered before anything is posted, so onVideoSelected receives the adapters' events;
        // undone in onDestroy.
        EventBus.getDefault().register(this)
        pages = listOf(page(), page())
        val (videoPage, imagePage) = pages
        videoAdapter = MediaGridAdapter(videoPage.findViewById(R.id.rv_media_list), selected, 1)
        // Each change posts an event rather than refreshing directly, so the grids, strip and Next
        // are updated in one place.
        videoAdapter.setSelectionListener { EventBus.getDefault().post(EventVideoSelected(selected)) }
        imageAdapter = ImagePickAdapter(selected, 1)
        imageAdapter.setSelectionListener { EventBus.getDefault().post(EventVideoSelected(selected)) }
        videoPage.findViewById<RecyclerView>(R.id.rv_media_list)!!.adapter = videoAdapter
        imagePage.findViewById<RecyclerView>(R.id.rv_media_list)!!.adapter = imageAdapter
        imagePage.findViewById<TextView>(R.id.ll_media_empty)!!.setText(R.string.bbq_editor_media_picker_image_empty)
        val pager = findViewById<ViewPager>(R.id.vp_picker_page)!!
        pager.adapter = TabPagerAdapter(this, pages, 1)
        findViewById<TabLayout>(R.id.vp_picker_tab)!!.setupWithViewPager(pager)

        // A pick's close button drops it; a drag reorders the picks, and so their numbers.
        selectedAdapter = SelectedMediaAdapter(this, selected) {
            // A negative index from the strip means no item, and the list is left as is.
            if (it >= 0) {
                selected.removeAt(it)
                EventBus.getDefault().post(EventVideoSelected(selected))
            }
        }
        // Empty, so nothing happens while a drag is in progress; the refresh comes once it ends.
        selectedAdapter.swipeCallback = { _, _ -> }
        // The end of a drag posts EventVideoSorted, which onVideoSorted turns into a full refresh,
        // so the numbers follow the new order.
        selectedAdapter.swipeEndCallback = { EventBus.getDefault().post(EventVideoSorted()) }
        val strip = findViewById<RecyclerView>(R.id.selected_list_view)!!
        strip.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        strip.adapter = selectedAdapter
        ItemTouchHelper(ItemDragCallback(selectedAdapter)).attachToRecyclerView(strip)
        findViewById<TextView>(R.id.nextButton)!!.setOnClickListener { next() }
        // Runs the refresh once directly, so the strip is hidden and Next is disabled while
        // nothing is picked.
        onVideoSelected(EventVideoSelected(selected))
    }

    private fun page(): View {
        val page = LayoutInflater.from(this).inflate(R.layout.bbq_editor_bili_media_picker_list, null)
        val list = page.findViewById<RecyclerView>(R.id.rv_media_list)!!
        // Three columns with 4dp gaps; both tabs share this setup.
        list.layoutManager = GridLayoutManager(this, 3)
        list.addItemDecoration(GridSpacingDecoration(3, dp2px(this, 4f).toInt(), false))
        return page
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The first folder of each loader holds all of the device's videos or pictures.
        VideoFolderLoader(this, null, FolderLoadCallback { folders -> show(folders, 0) })
        ImageFolderLoader(this, null, FolderLoadCallback { folders -> show(folders, 1) })
    }

    private fun show(folders: List<ImageFolder>?, tab: Int) {
        // A null result or no folders gives an empty list, which shows the empty message and
        // passes an empty list to the grid.
        val items = folders?.firstOrNull()?.images ?: ArrayList()
        pages[tab].findViewById<View>(R.id.ll_media_empty)!!.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Tab 0 is videos, matching the order in pages.
        if (tab == 0) videoAdapter.setItems(items) else imageAdapter.setImages(items)
    }

    /** The grids, the strip and Next follow the picks. */
    @Subscribe
    fun onVideoSelected(event: EventVideoSelected) {
        videoAdapter.notifyDataSetChanged()
        imageAdapter.notifyDataSetChanged()
        selectedAdapter.notifyDataSetChanged()
        // With zero picks the strip is hidden and Next is disabled at half opacity; any pick shows
        // both fully.
        findViewById<View>(R.id.selected_list_view)!!.visibility = if (event.orderList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.nextButton)!!.isEnabled = event.orderList.isNotEmpty()
        findViewById<TextView>(R.id.nextButton)!!.alpha = if (event.orderList.isEmpty()) 0.5f else 1f
    }

    @Subscribe
    fun onVideoSorted(event: EventVideoSorted) {
        onVideoSelected(EventVideoSelected(selected))
    }

    /** A preview (request 2233) answers whether its item is picked. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the superclass alone.
        if (requestCode != 2233) return
        // No data or no selectResult extra leaves the picks unchanged and posts nothing.
        val item = data?.getSerializableExtra("selectResult") as ImageItem? ?: return
        // Picks are matched by path, so a preview returning a new ImageItem object still finds its
        // entry.
        val index = selected.indexOfFirst { it.path == item.path }
        // RESULT_OK adds the item if absent, and any other result removes it if present; an item
        // already in the wanted state is left as is (OK for a picked path changes nothing). An
        // event is posted either way.
        if (resultCode == Activity.RESULT_OK && index < 0) {
            selected.add(item)
        } else if (resultCode != Activity.RESULT_OK && index >= 0) {
            selected.removeAt(index)
        }
        EventBus.getDefault().post(EventVideoSelected(selected))
    }

    private fun next() {
        val info = EditVideoInfo()
        info.caller = "contribution"
        info.videoSrc = "1"
        // isMultiP is true from two picks up; videoList keeps the pick order, one FileInfo per
        // path.
        info.isMultiP = selected.size > 1
        info.videoList = selected.map { FileInfo(it.path) }
        // The list handed over is a copy taken now, so later changes here do not alter it; extras
        // missing from the launching intent are passed as null.
        startActivity(MediaClipActivity.newIntent(this, info, ArrayList(selected),
            intent.getParcelableExtra<AudioRes>("audioRes"), intent.getBundleExtra("statistics"),
            intent.getStringExtra("topicString"), null))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered after super.onDestroy, matching the register in initContent.
        EventBus.getDefault().unregister(this)
    }
}
