/*
 * Shows interest tags fetched from the server, lets the user pick some, and submits the chosen ids
 * before closing its activity. initViews binds the views and builds the adapter, and onViewReady
 * then calls requestTagList. A successful reply fills the header texts and the adapter; a null or
 * empty list, or an error, closes the activity at once. Each tag click checks the adapter's items
 * again to enable or disable submit, and may scroll an expandable parent row to the top.
 * Submitting stores the joined ids locally first and clears them only on success; the activity
 * closes whether the request succeeds or fails, and skip closes it directly.
 */
package com.bilibili.bbq.editor.bgm

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.common.InterestTagManager
import app.common.DebouncedClickListener2
import app.common.SpacingItemDecoration
import app.common.StateFragment
import app.common.TagTreeUtils
import com.bilibili.bbq.editor.bgm.network.InterestTagRepository
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.statistics.track.TrackEvent
import com.bilibili.bbq.tag.InterestTagListAdapter
import com.bilibili.bbq.tag.bean.TagBean
import com.bilibili.bbq.tag.bean.TagListBean
import app.common.ApiCallback
import com.bilibili.qing.R
import tv.danmaku.android.log.BLog

/**
 * A simple [Fragment] subclass.
 * Use the [InterestTagFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class InterestTagFragment : StateFragment() {
    /**
     * These views are found in initViews and stay null until then, so every use goes through a
     * safe call.
     */
    private var skipTextView: TextView? = null
    private var titleTextView: TextView? = null
    private var descTextView: TextView? = null
    private var submitTextView: TextView? = null
    private var tagRecyclerView: RecyclerView? = null

    /**
     * Created in initTagList only when a context exists; the click and submit handlers read its
     * items to find the selected tags.
     */
    private var tagAdapter: InterestTagListAdapter? = null

    fun isSkipEnabled(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R.layout.bbq_fragment_interest_tag

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        // Retry shows the content view again and repeats the tag fetch, the same two steps
        // onViewReady runs.
        stateLayout?.setOnRetryClickListener {
            showContent()
            requestTagList()
        }
        skipTextView = view.findViewById(R.id.tv_skip)
        titleTextView = view.findViewById(R.id.tv_title)
        descTextView = view.findViewById(R.id.tv_desc)
        submitTextView = view.findViewById(R.id.tv_submit)
        tagRecyclerView = view.findViewById(R.id.rv_list)
        // Skip sends a click event, requests the count toast and closes without submitting
        // anything or touching stored ids.
        skipTextView?.setOnClickListener(object : DebouncedClickListener2() {
            override fun onSingleClick(view: View?) {
                TrackEvent.Builder()
                        .setEventId("bbq.interest-select.skip.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build()
                        .send()
                InterestTagManager.requestCountToast()
                finishActivity()
            }
        })
        submitTextView?.setOnClickListener(object : DebouncedClickListener2() {
            override fun onSingleClick(view: View?) {
                TrackEvent.Builder()
                        .setEventId("bbq.interest-select.finish.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build()
                        .send()
                // Joins the ids of the selected items into one string; submitTags treats an empty
                // result as nothing chosen and just closes.
                submitTags(TagTreeUtils.joinSelectedIds(tagAdapter?.items))
            }
        })
        // The adapter is created here; requestTagList's setItems uses a safe call, so tags fetched
        // while the adapter is null are never shown.
        initTagList()
        // 跳过按钮的上边距加上状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val context = context
            if (context != null) {
                val statusBarHeight = DensityUtils.statusBarHeight(context)
                val params = skipTextView?.layoutParams
                // Adds the status-bar height to the existing top margin, for example a 16 px
                // margin with a 24 px bar becomes 40 px; layout params of any other type are left
                // unchanged.
                if (params is ConstraintLayout.LayoutParams) {
                    params.topMargin += statusBarHeight
                    skipTextView?.layoutParams = params
                }
            }
        }
    }

    /**
     * Returns early without a context, leaving tagAdapter null, so later reads of
     * tagAdapter?.items pass null to TagTreeUtils.
     */
    private fun initTagList() {
        val context = context
        if (context == null) return
        tagAdapter = InterestTagListAdapter(
                context,
                object : InterestTagListAdapter.OnTagClickListener {
                    override fun onTagSelected(position: Int, bean: TagBean?) {
                        TrackEvent.Builder()
                                .setEventId("bbq.interest-select.tag.0.click")
                                .setType(EventType.EVENT_TYPE_CLICK)
                                .build()
                                .send()

                        // 当选中的是一行父类可以展开时，自动滑到这一行的第一个位置
                        if (bean != null && bean.isSelected && bean.children?.size ?: -1 > 0) {
                            // Reached only for a selected bean with at least one child; a null
                            // children list falls back to -1 and fails the check. The layout
                            // manager below snaps this row to the top.
                            tagRecyclerView?.smoothScrollToPosition(position)
                        }
                        // Submit is enabled only while collectSelected finds at least one selected
                        // tag, so deselecting the last one disables it again.
                        submitTextView?.isEnabled = TagTreeUtils.collectSelected(tagAdapter?.items).isNotEmpty()
                    }
                }

        )
        tagRecyclerView?.adapter = tagAdapter
        // Overrides smooth scrolling so the target row is aligned with the top edge instead of
        // just being brought into view.
        tagRecyclerView?.layoutManager = object : LinearLayoutManager(context) {
            override fun smoothScrollToPosition(
                    recyclerView: RecyclerView?,
                    state: RecyclerView.State?,
                    position: Int
            ) {
                val linearSmoothScroller = object : LinearSmoothScroller(context) {
                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }

                    // Dividing 50 ms per inch by densityDpi gives ms per pixel, half the default
                    // speed; at 480 dpi that is about 0.104 ms per pixel, so a 1000 px scroll
                    // takes about 104 ms.
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        return 50f / displayMetrics.densityDpi
                    }
                }
                linearSmoothScroller.targetPosition = position
                startSmoothScroll(linearSmoothScroller)
            }
        }

        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // full layout pass on item updates.
        tagRecyclerView?.setHasFixedSize(true)
        // 用Decoration添加间距
        tagRecyclerView?.addItemDecoration(SpacingItemDecoration(0, DensityUtils.dp2px(context, 24f)))
    }

    /**
     * Switches the state layout to content and starts the fetch; the reply decides whether the
     * screen stays open.
     */
    override fun onViewReady() {
        super.onViewReady()
        showContent()
        requestTagList()
    }

    private fun finishActivity() {
        activity?.finish()
    }

    /**
     * Only non-empty server texts overwrite the views, so missing fields keep the texts set in the
     * layout.
     */
    private fun bindTagList(tagListBean: TagListBean?) {
        if (tagListBean == null) {
            return
        }

        if (!TextUtils.isEmpty(tagListBean.titleText)) {
            titleTextView?.text = tagListBean.titleText
        }

        if (!TextUtils.isEmpty(tagListBean.descText)) {
            descTextView?.text = tagListBean.descText
        }

        if (!TextUtils.isEmpty(tagListBean.btnSubmitText)) {
            submitTextView?.text = tagListBean.btnSubmitText
        }
    }

    private fun requestTagList() {
        InterestTagRepository.fetchTagList(object : ApiCallback<TagListBean>() {
            override fun onDataSuccess(data: TagListBean?) {
                BLog.dfmt(tag, "getTagList...onDataSuccess...data=%s", data)
                // A null reply, a null list or an empty list closes the activity instead of
                // leaving an empty screen.
                if (data?.tagList == null || data.tagList.isEmpty()) {
                    finishActivity()
                    return
                }
                showContent()
                bindTagList(data)
                // assignTagLevels processes the raw list before the adapter gets it, and
                // InterestTagManager.enable runs only after the tags are shown.
                tagAdapter?.setItems(TagTreeUtils.assignTagLevels(data.tagList)?.toMutableList())
                InterestTagManager.enable()
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(tag, "getTagList...onError...t=%s", t?.fillInStackTrace())
                // This callback never switches to an error state; a failed fetch closes the
                // activity.
                finishActivity()
            }
        })
    }

    /**
     * Empty ids mean nothing was selected, so the activity closes without sending a request.
     */
    private fun submitTags(ids: String) {
        BLog.vfmt(tag, "tagSubmit...ids=%s", ids)
        if (TextUtils.isEmpty(ids)) {
            finishActivity()
            return
        }
        // 选中数据存起来
        TagTreeUtils.saveSelectedIds(context, ids)

        // The ids were saved before this request and are cleared only in onDataSuccess, so they
        // stay stored after a failure.
        InterestTagRepository.submitTagIds(ids, object : ApiCallback<Void>() {
            override fun onDataSuccess(data: Void?) {
                BLog.dfmt(tag, "tagSubmit...onDataSuccess...data=%s", data)
                // 提交成功后清除数据
                TagTreeUtils.clearSelectedIds(context)
                // 通知刷新
                InterestTagManager.requestRefresh()
                finishActivity()
            }

            override fun onError(t: Throwable?) {
                BLog.wfmt(tag, "tagSubmit...onError...t=%s", t?.fillInStackTrace())
                // On failure the stored ids are kept and the count toast is requested, the same
                // call the skip button makes, before closing.
                InterestTagManager.requestCountToast()
                finishActivity()
            }
        })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of this fragment
         * with the given arguments.
         *
         * @param bundle The fragment arguments
         * @return A InterestTagFragment instance.
         */
        fun newInstance(bundle: Bundle?): InterestTagFragment {
            val fragment = InterestTagFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
