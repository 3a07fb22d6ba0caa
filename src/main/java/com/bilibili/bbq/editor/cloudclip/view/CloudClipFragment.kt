/*
 * Shows a paged list of cloud clips and lets the user pick one and go on to clipping. initViews
 * connects a SectionAdapter, which loads pages and reports state, to a CloudClipAdapter on a
 * vertical list, then starts the first load; scrolling to the last row loads the next page. State
 * changes switch the StateLayout between content, empty and error views. The fragment is also the
 * NextPageCallback, so setNextEnabled controls the Next button, and a click there routes the
 * selected page to the cloud media clip screen.
 */
package com.bilibili.bbq.editor.cloudclip.view

import com.bilibili.qing.R

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CloudClipAdapter
import app.common.NetworkFragment
import app.common.SectionAdapter
import com.bilibili.bbq.baseui.widget.OverScrollRecyclerView
import com.bilibili.bbq.baseui.widget.StateLayout
import com.bilibili.bbq.editor.clip.MediaClipActivity
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo
import com.bilibili.lib.image.ImagePauseOnScrollListener
import com.bilibili.lib.router.Router

class CloudClipFragment : NetworkFragment(),
    View.OnClickListener,
    NextPageCallback {

    companion object {
        fun newInstance(args: Bundle?): CloudClipFragment {
            val fragment = CloudClipFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_fragment_cloud_clip
    }

    private lateinit var mAdapter: CloudClipAdapter
    private lateinit var mVMAdapter: SectionAdapter
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Largest last-visible index plus one seen while scrolling; it only ever grows.
     */
    private var lastLoadedPosition = 0
    private var statusLayout: StateLayout? = null
    private var toolbar: Toolbar? = null

    /**
     * Runs on each scroll; with no laid-out children it does nothing.
     */
    private val scrollListener: ImagePauseOnScrollListener = object :
        ImagePauseOnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The !! relies on initViews having set a LinearLayoutManager on the list.
            val manager: LinearLayoutManager = (recyclerView.layoutManager as LinearLayoutManager?)!!
            if (manager.childCount > 0) {
                val visiblePosition = manager.findLastVisibleItemPosition()
                // For example, last visible index 9 gives 10, which is stored only if it is above
                // the old value.
                val position = visiblePosition + 1
                if (position > lastLoadedPosition) {
                    lastLoadedPosition = position
                }
                // loadMore is requested once visiblePosition reaches manager.itemCount - 1. A position
                // of zero or below never triggers it.
                if (visiblePosition > 0) {
                    if (visiblePosition >= manager.itemCount - 1) {
                        mVMAdapter.loadMore()
                    }
                }
            }
        }
    }
    /**
     * Latest state reported by the SectionAdapter, starting from its initial state.
     */
    private var state = SectionAdapter.getStateInitial()

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        statusLayout = view?.findViewById(R.id.statusView)
        toolbar = view?.findViewById(R.id.toolbar)

        // Retry shows the loading view and asks for the page again.
        statusLayout?.setOnRetryClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                statusLayout?.showLoading()
                mVMAdapter.loadMore()
            }
        })

        statusLayout?.showContent(R.layout.bbq_cloud_clip_fragment_recycler)

        requireView()!!.findViewById<TextView>(R.id.nextButton)!!.setOnClickListener(this)
        // The listener is set here, before the first loadMore below, so the first state change is
        // not missed.
        mVMAdapter = SectionAdapter(this)
        mVMAdapter.setOnStateChangedListener(createVmListener())

        mAdapter = CloudClipAdapter()
        mAdapter.setSectionAdapter(mVMAdapter)

        mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView()!!.findViewById<OverScrollRecyclerView>(R.id.recycler)!!.layoutManager = mLayoutManager
        requireView()!!.findViewById<OverScrollRecyclerView>(R.id.recycler)!!.addOnScrollListener(scrollListener)
        requireView()!!.findViewById<OverScrollRecyclerView>(R.id.recycler)!!.adapter = mAdapter

        toolbar?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        // First page request, made once the adapters, layout manager and scroll listener are in
        // place.
        mVMAdapter.loadMore()
    }

    private fun createVmListener(): SectionAdapter.OnStateChangedListener {
        return object : SectionAdapter.OnStateChangedListener {
            override fun onStateChanged(oldState: Int, currState: Int) {
                // The view changes only on a real transition; states other than empty, loaded and
                // error leave it as it is.
                if (oldState != currState) {
                    when (currState) {
                        SectionAdapter.getStateEmpty() -> {
                            showEmptyState()
                        }
                        SectionAdapter.getStateLoaded() -> {
                            statusLayout?.initContent()
                        }
                        SectionAdapter.getStateError() -> {
                            statusLayout?.showError()
                        }
                        else -> {
                        }
                    }
                }
                // Stored on every call, even when the state did not change.
                state = currState
            }
        }
    }

    /**
     * Replaces the generic empty image and second hint with cloud-clip ones; context!! needs the
     * fragment attached.
     */
    fun showEmptyState() {
        statusLayout?.showEmpty()
        statusLayout?.findViewById<ImageView>(R.id.empty_image)?.setImageDrawable(
            ContextCompat.getDrawable(context!!, R.drawable.bbq_empty_empty)
        )
        statusLayout?.findViewById<TextView>(R.id.empty_hint_2)?.setText(R.string.bbq_editor_cloud_clip_empty)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Only the Next button opens the cloud media clip screen, with the picked page as its media.
        if (id == requireView()!!.findViewById<TextView>(R.id.nextButton)!!.id) {
            // With no page selected the click does nothing.
            val page = mVMAdapter.mCoverListAdapter.selectedPage() ?: return
            val media = ImageItem().apply { path = page.url; uri = page.url; name = page.name; isVideo = true }
            val info = EditVideoInfo().apply { videoList = listOf(FileInfo(page.url)) }
            // Only the extras of the built intent are used; they are passed through the router to
            // the cloud media clip route.
            val extras = MediaClipActivity.newIntent(requireContext(), info, arrayListOf(media), null, null, null, null).extras
            Router.getGlobal().with(this).withExtras(extras).open("activity://editor/cloud-media-clip/")
        }
    }

    override fun setNextEnabled(enabled: Boolean) {
        requireView()!!.findViewById<TextView>(R.id.nextButton)!!.isEnabled = enabled
        // A disabled Next button is dimmed to half opacity; an enabled one is fully opaque.
        if (enabled) {
            requireView()!!.findViewById<TextView>(R.id.nextButton)!!.alpha = 1.0f
        } else {
            requireView()!!.findViewById<TextView>(R.id.nextButton)!!.alpha = 0.5f
        }
    }
}
