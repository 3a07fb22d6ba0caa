/*
 * Hosts the preview panel's horizontal bottom tab bar inside a ControlPanelFragment parent and
 * sends each tab click to a handler chosen by its HomeTabRegistry tab id. Most handlers ask the
 * parent whether the video is playing, report that as 1 or 0 through VideoEditTracker, then open
 * an editor on editActivity or show a dialog. Whether the first tab is selected depends on
 * editVideoInfo, which refreshWithInfo replaces. Every parent call casts parentFragment to
 * ControlPanelFragment, so this fragment must be nested under one.
 */
package app.common

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.HomeTabRegistry
import com.bilibili.bbq.editor.videoeditor.home.fragment.BaseVideoEditFragment
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import app.common.EventReporter as VideoEditTracker

class PreviewTabFragment : BaseVideoEditFragment() {

    private var bottomTabView: RecyclerView? = null
    /**
     * Built in initViews and null until then, which is why every use goes through a safe call.
     */
    private var tabAdapter: PreviewAdapter? = null

    companion object Factory {
        /**
         * Attaches an empty Bundle as arguments.
         */
        fun newInstance(): PreviewTabFragment {
            val fragment = PreviewTabFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    fun getTabAdapter(): PreviewAdapter? {
        return tabAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_preview_fragment
    }

    override fun createPresenter(): BaseEditor {
        return DefaultEditor()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Sets up the horizontal tab list with an adapter over a fresh empty list, then registers the
     * click dispatcher; editActivity must already be set or the !! throws.
     */
    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)

        bottomTabView = view?.findViewById<RecyclerView>(R.id.rv_preview_bottom_tab)
        var linearLayoutManager = LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        bottomTabView?.layoutManager = linearLayoutManager
        val arrayList = mutableListOf<EditTabItem>()
        tabAdapter = PreviewAdapter(editActivity!!, arrayList)
        bottomTabView?.adapter = tabAdapter

        //模板化
        if (editVideoInfo?.description != null &&
            (editVideoInfo?.description as HashMap<String, String>).get("templateId") != null) {
            // A templated video, whose description map holds a templateId, gets its first tab
            // marked selected, but only if the adapter already has items.
            var editTabItemArrayList = tabAdapter?.getItems()
            if (editTabItemArrayList != null && editTabItemArrayList.size > 0) {
                (editTabItemArrayList[0] as EditTabItem).isSelected = true;
                tabAdapter?.notifyDataSetChanged();
            }
        }
        tabAdapter?.setClickListener(object : IndexCallback {
            override fun onIndexChanged(position: Int) {
                val editTabItem = tabAdapter?.getItem(position) as EditTabItem
                val tabType = editTabItem.getTabType()
                // Tab ids are compared in this order and the first match wins; an id that matches
                // none does nothing. The transform id leads to onCaptionTab, which opens the
                // transition screen.
                if (tabType == HomeTabRegistry.getEffectTabId()) {
                    onAdjustTab()
                } else if (tabType == HomeTabRegistry.getStickerTabId()) {
                    (parentFragment as ControlPanelFragment).recordPlayingState()
                    showStickerDialog()
                } else if (tabType == HomeTabRegistry.getCaptionTabId()) {
                    (parentFragment as ControlPanelFragment).recordPlayingState()
                    (parentFragment as ControlPanelFragment).hideCaptionRect()
                    // A null info takes applyCaption's add path, which depends on the parent's
                    // caption clip count.
                    applyCaption(null)
                } else if (tabType == HomeTabRegistry.getTransformTabId()) {
                    onCaptionTab()
                } else if (tabType == HomeTabRegistry.getFilterTabId()) {
                    onFilterTab()
                }
            }
        })

    }


    /**
     * Marks the first tab selected when editVideoInfo is set and has at most one trimmed clip, and
     * deselected otherwise; e.g. two trimmed clips or a null info leave it unselected. Does
     * nothing when the adapter has no items.
     */
    private fun refreshTabState() {
        if (editVideoInfo != null && !hasMultipleClips(editVideoInfo)) {
            if (tabAdapter?.getItems() != null && tabAdapter?.getItems()?.size!! > 0) {
                (tabAdapter?.getItems()?.get(0) as EditTabItem).isSelected = true
                tabAdapter?.notifyDataSetChanged()
            }
        } else {
            if (tabAdapter?.getItems() != null && tabAdapter?.getItems()?.size!! > 0) {
                (tabAdapter?.getItems()?.get(0) as EditTabItem).isSelected = false
                tabAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun onFilterTab() {
        var play = (parentFragment as ControlPanelFragment)?.isVideoPlaying()
        // Reads the filter from EditTaskManager's current video info, not from this fragment's
        // editVideoInfo.
        val currentVideoInfo: EditVideoInfo? = EditTaskManager.getInstance().getCurrentVideoInfo()
        var used = false
        var id = 0
        // A filter counts as used only when filterInfo exists and its id is not -1; e.g. id 5
        // while playing reports (1, 1, 5), and no filter while paused reports (0, 0, 0).
        if (currentVideoInfo != null && currentVideoInfo.filterInfo != null) {
            val info = currentVideoInfo.filterInfo
            if (info != null && info.id != -1) {
                used = true
                id = info.id
            }
        }
        if (play!!) {
            VideoEditTracker.trackOptionFilter(1, if (used) 1 else 0, id)
        } else {
            VideoEditTracker.trackOptionFilter(0, if (used) 1 else 0, id)
        }
        var editActivity = editActivity
        if(editActivity != null){
            editActivity?.openFilter();
        }

    }

    private fun onCaptionTab() {
        // A templated video returns silently, and a video with one or no trimmed clips gets a
        // toast instead. A null editVideoInfo passes both checks.
        var id = (editVideoInfo?.description as HashMap<String, String>?)?.get("templateId");
        if (id != null) {
            return;
        }
        if (editVideoInfo != null && !hasMultipleClips(editVideoInfo)) {
            ToastUtils.showToast(activity, R.string.trans_error_multi_video_can_use, Toast.LENGTH_SHORT)
            return
        }
        val parentFragment = parentFragment as ControlPanelFragment
        var play = parentFragment.isVideoPlaying()
        if (play) {
            VideoEditTracker.trackOptionEdit(1)
        } else {
            VideoEditTracker.trackOptionEdit(0)
        }
        var editActivity = editActivity
        if(editActivity != null){
            editActivity?.openTransition();
        }
    }

    /**
     * A non-null info edits an existing caption: the panel is disabled, isAdd is cleared and the
     * editor opens with true. A null info opens a new caption editor only when the parent reports
     * one caption clip; a count of 3 shows a limit toast, and any other count does nothing.
     */
    fun applyCaption(info: CaptionInfo?) {
        val parentFragment = parentFragment as ControlPanelFragment
        if (info != null) {
            setPanelEnabled(false)
            info.isAdd = false
            parentFragment.showCaptionEditor(info, true)
        } else {
            val clipCount = parentFragment.getCaptionClipCount()
            if (clipCount == 1) {
                if (parentFragment.isVideoPlaying()) {
                    VideoEditTracker.trackOptionWord(1)
                } else {
                    VideoEditTracker.trackOptionWord(0)
                }
                setPanelEnabled(false)
                parentFragment.showCaptionEditor(info, false)
            } else if (clipCount == 3) {
                ToastUtils.showToast(
                    ForegroundTracker.getAppContext(),
                    R.string.bbq_editor_caption_max_over,
                    Toast.LENGTH_SHORT
                )
            }
        }
    }


    //贴纸
    private fun showStickerDialog() {
        // Reports the playing state as 1 or 0, then shows the sticker dialog in the child fragment
        // manager.
        val playing = (parentFragment as ControlPanelFragment).isVideoPlaying()
        if (playing) {
            VideoEditTracker.trackOptionSticker(1)
        } else {
            VideoEditTracker.trackOptionSticker(0)
        }
        val fragment = StickerDialogFragment.newInstance()
        fragment.show(childFragmentManager, "VideoStickerDialogFragment")
    }

    //特效
    private fun onAdjustTab() {
        // Reports the playing state, then opens effects on editActivity when it is set.
        val panelFragment = (parentFragment as ControlPanelFragment)
        val play = panelFragment.isVideoPlaying()
        if (play) {
            VideoEditTracker.trackOptionEffect(1)
        } else {
            VideoEditTracker.trackOptionEffect(0)
        }
        var activity = editActivity
        if(activity != null){
            activity.openEffects()
        }
    }

    fun applySticker(stickerListItem: EditStickerItem) {
        (parentFragment as ControlPanelFragment).addSticker(stickerListItem)

    }

    fun onPanelConfirm() {
        (parentFragment as ControlPanelFragment).onEmpty()
    }

    /**
     * Passes the flag unchanged to the parent's setPanelVisible.
     */
    fun setPanelEnabled(isClickable: Boolean) {
        (parentFragment as ControlPanelFragment).setPanelVisible(isClickable)
    }

    /**
     * Returns the parent's sticker clip count, while getPanelMode below returns its caption clip
     * count.
     */
    fun getCaptionMode(): Int {
        return (parentFragment as ControlPanelFragment).getStickerClipCount()
    }

    fun getPanelMode(): Int {
        return (parentFragment as ControlPanelFragment).getCaptionClipCount()
    }

    /**
     * True only for a non-null info whose bClipList is non-empty and trims to more than one clip.
     * A null trim result counts as 0, so e.g. three clips that trim to one give false.
     */
    fun hasMultipleClips(editVideoInfo: EditVideoInfo?): Boolean {
        return editVideoInfo != null &&
                !CollectionUtils.isEmpty(editVideoInfo?.bClipList) &&
                (EditUtil.getTrimmedClips(editVideoInfo.bClipList)?.size ?: 0) > 1
    }

    fun refreshWithInfo(info: EditVideoInfo?) {
        // The stored info is replaced before refreshTabState reads it, so the first tab's
        // selection follows the new clip count.
        editVideoInfo = info
        refreshTabState()
    }


}
