/*
 * Lets the user pick a transition for each junction between clips on a track view, apply it to the
 * playback track, and then either save the result or roll it back. initViews binds the views,
 * loads the clips into the track, and fetches the transition catalogue. The track callback then
 * restores saved transitions, moves playback near the first clip's end and selects junction 0. A
 * tap on a list item goes through onItemSelected, which downloads and installs the package if
 * needed, and then applyTransition writes it to the junction held in selectIndex. Done copies the
 * track's junction data into editVideoInfo, while cancel goes through confirmExit to
 * applyTransitions, which restores the saved state. The isSelected flags of the junction list and
 * of transitionSelectItems are kept matched through selectId.
 */
package app.common

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionSelectItem
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil
import com.bilibili.bbq.editor.videoeditor.home.fragment.BaseVideoEditFragment
import com.bilibili.bbq.editor.videoeditor.transition.widget.BaseTrackLayout
import com.bilibili.bbq.editor.videoeditor.transition.widget.BiliEditorTrackCoverTransition
import app.common.EditorUtils as VideoUtil
import app.common.EventReporter as VideoEditTracker

class TransitionFragment : BaseVideoEditFragment(), View.OnClickListener,
    TransitionSelectContract.View2 {
    private var track_transition: BiliEditorTrackCoverTransition? = null
    private var imv_bottom_cancel: ImageView? = null
    private var imv_bottom_done: ImageView? = null
    private var rv_trans_list: RecyclerView? = null
    private var trackCoverView: BaseTrackLayout? = null
    private var transitonAdapter: TransitionAdapter? = null
    /**
     * Index of the selected junction in the track's view transition info list. It stays -1 until
     * selectIndex accepts an index, and onItemSelected refuses to apply anything while it is -1.
     */
    private var selectIndex = -1
    /**
     * Backing list of the adapter, handed to it by reference in setupTransitionList.
     * onTransitionsLoaded places the "none" entry with id -1 first.
     */
    private val transitionSelectItems = ArrayList<TransitionSelectItem>()
    /**
     * Subtracted from a clip's outPoint to pick where preview starts. For example, an outPoint of
     * 5,000,000 seeks to 3,500,000, and smaller values are clamped to 0.
     */
    private val TAIL_DURATION = 1500000L
    /**
     * Delay in milliseconds before refresh pauses playback after a transition is applied.
     */
    private val delayMI = 3000L
    private val handler = Handler()

    /**
     * Pauses the preview. It is posted after each applied transition and removed on save and in
     * onDestroyView so that it cannot fire later.
     */
    private val refresh = object : Runnable {
        override fun run() {
            pauseVideo()
        }
    }

    /**
     * The provider is returned under the generic holder type, and initViews casts presenter back
     * to TransitionItemProvider.
     */
    protected override fun createPresenter(): WeakRefHolder<Any> {
        return TransitionItemProvider() as WeakRefHolder<Any>
    }

    protected override fun getLayoutId(): Int {
        return R.layout.bbq_editor_fragment_transition
    }

    /**
     * The track must be set up before the list, because its clip-load callback calls selectIndex,
     * which refreshes the adapter created in setupTransitionList.
     */
    protected override fun initViews(rootView: View?, savedInstanceState: Bundle?) {
        super.initViews(rootView, savedInstanceState)
        track_transition = rootView?.findViewById(R.id.track_transition)
        rv_trans_list = rootView?.findViewById(R.id.rv_trans_list)
        imv_bottom_cancel = rootView?.findViewById(R.id.imv_bottom_cancel)
        imv_bottom_done = rootView?.findViewById(R.id.imv_bottom_done)
        imv_bottom_cancel?.setOnClickListener(this)
        imv_bottom_done?.setOnClickListener(this)
        setupTrackCover()
        setupTransitionList()
        (presenter as TransitionItemProvider).fetchTransitions(activity!!, 2,
            object : TransitionItemProvider.FetchCallback {
                override fun onFetched() {
                    // Uses the same matching as onTransitionsLoaded. The selectId of the last
                    // selected junction wins, defaulting to 0. The list item with that id is
                    // marked selected and scrolled to, and if no id matches, every item is cleared
                    // and the list scrolls to 0.
                    if (enabled) {
                        //选中AdapterItem
                        val viewTransitionInfoList =
                            track_transition?.getViewTransitionInfoList()!!
                        var selectId = 0
                        for (i in 0 until viewTransitionInfoList.size) {
                            val info = viewTransitionInfoList[i]
                            if (info.isSelected) {
                                selectId = info.selectId
                            }
                        }
                        var pos = 0
                        for (i in 0 until transitionSelectItems.size) {
                            val transitionItemData = transitionSelectItems[i]
                            if (transitionItemData.id == selectId) {
                                transitionItemData.isSelected = true
                                pos = i
                            } else {
                                transitionItemData.isSelected = false
                            }
                        }
                        transitonAdapter?.refreshItems()
                        rv_trans_list?.scrollToPosition(pos)
                    }
                }
            }
        )
    }

    /**
     * The track view doubles as trackCoverView, so both fields point at one object. It is set
     * before loadClips, which reads trackCoverView.
     */
    private fun setupTrackCover() {
        // 轨道轴本身即为轨道视图
        setTrackCoverView(track_transition!!)
        // 设置轨道轴点击监听，切换转场选中状态
        track_transition!!.setOnTransitionViewClickListener(object :
            SelectionListener2 {
            override fun onSelected(index: Int) {
                selectIndex(index)
            }
        }).withVideoControlListener(editActivity!!).setShowClipSelect(false)
        // With no edit info this is an empty list, so the track gets no clips.
        val data = getClipList()
        loadClips(data)
    }

    protected fun getClipList(): List<BClip> {
        // Both editVideoInfo and its editVideoClip must be non-null, otherwise a fresh empty list
        // is returned.
        if (editVideoInfo != null && editVideoInfo?.editVideoClip != null) {
            return editVideoInfo?.editVideoClip!!.bClipList
        }
        return ArrayList()
    }


    /**
     * The padding is StickerConfig's default delay, converted from dp to px. The runnable given to
     * setBClipListAndRun rebuilds the junction items from the track items, reapplies
     * editVideoInfo's saved transitions, seeks, and selects junction 0.
     */
    private fun loadClips(clips: List<BClip>) {
        val paddingPx =
            DisplayUtil.dp2px(context, StickerConfig.getDefaultDelay().toFloat())
        trackCoverView?.setBClipListAndRun(clips, paddingPx, object :
            Runnable {
            override fun run() {
                // 重置转场数据，根据trackItemList生成transitionsList数据
                track_transition?.rebuildTransitionItems(false)
                if (track_transition != null) {
                    track_transition?.applyTransitionInfos(
                        editVideoInfo?.transitionInfoList

                    )
                }
                // Only when clips exist, seek to the first clip's outPoint minus
                // getTailDuration(), clamped at 0. For example, an outPoint of 1,000,000 gives 0.
                var length: Long? = null
                if (clips.size > 0) {
                    val playPlayback = getPlaybackSession()
                    if (playPlayback != null) {
                        val clip = playPlayback.getClipAt(0)
                        if (clip != null) {
                            length = clip.outPoint
                        }
                    }
                    seekTo(Math.max(0L, length!! - getTailDuration()))
                }
                // Scrolls the track to match the position just sought.
                refreshPlayingTime()
                track_transition?.setTansItemImageViewShowCallBack(object :
                    BiliEditorTrackCoverTransition.ItemShowCallback {
                    override fun onItemShown(
                        view: View,
                        positionX: Int,
                        direction: Int
                    ) {
                        // The guide popup appears 1000 ms after an item view reports it is shown,
                        // and it is posted on the track view itself.
                        track_transition?.postDelayed({
                            track_transition?.showGuidePopup(view, positionX, direction)
                        }, 1000)
                    }
                })
                // selectIndex ignores 0 when the track has no junctions.
                selectIndex(0)
            }
        })
    }

    private fun setupTransitionList() {
        val context = rv_trans_list?.context
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_trans_list?.setLayoutManager(mLayoutManager)
        transitonAdapter =
            TransitionAdapter(transitionSelectItems)
        rv_trans_list?.setAdapter(transitonAdapter)
        // Taps that deliver a null item are dropped.
        transitonAdapter?.setItemListener(object : TransitionAdapter.TransitionItemListener {
            override fun onItemClick(item: TransitionSelectItem?) {
                item ?: return
                onItemSelected(item)
            }
        })
        // Only the item at adapter position 0 gets a 10 dp left inset, so the row starts away from
        // the edge while inner spacing is unchanged.
        val spaceItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dp2px(activity, 10f)
                }
            }
        }
        rv_trans_list?.addItemDecoration(spaceItemDecoration)
    }

    /**
     * resState -1 means not downloaded and starts a download, 1 is set while downloading, and 0
     * means ready. Any other value, including 1 during a pending download, matches no branch, so
     * repeated taps do nothing.
     */
    private fun onItemSelected(item: TransitionSelectItem) {
        val resState = item.resState
        when (resState) {
            -1 -> {
                item.resState = 1
                transitonAdapter?.updateItem(item)
                //正在下载，
                TransitionAssetsLoader.download(
                    item.downloadUrl,
                    object : DownloadTypes.DownloadObserver {
                        override fun onProgress(progress: Int) {
                        }

                        // Finds the .videotransition and .lic files in the unpacked folder and
                        // installs them. The uuid is kept only if installation returns a non-empty
                        // one.
                        override fun onSuccess(targetFolder: String) {
                            item.resState = 0
                            transitonAdapter?.updateItem(item)

                            val videoTransFile1 =
                                VideoUtil.findFileWithSuffix(targetFolder, ".videotransition")
                            val licenseFile1 =
                                VideoUtil.findFileWithSuffix(targetFolder, ".lic")
                            item.transitionFile = videoTransFile1
                            item.transitionFileLic = licenseFile1
                            val uuid = TransitionAssetsLoader.installPackage(
                                item.transitionFile,
                                item.transitionFileLic
                            )
                            if (!TextUtils.isEmpty(uuid)) {
                                item.uuid = uuid
                            }

                            //当前转场正在被施加，则应用新下载的转场
                            if (item.isSelected) {
                                applyTransition(item)
                            }
                        }

                        override fun onError(msg: String) {
                            // Resetting to -1 lets the next tap retry the download. The toast is
                            // skipped once the activity is gone or finishing.
                            item.resState = -1
                            transitonAdapter?.updateItem(item)
                            if (activity != null && !activity!!.isFinishing) {
                                ToastUtils.showToast(
                                    activity,
                                    R.string.bbq_edit_network_error,
                                    Toast.LENGTH_SHORT
                                )
                            }

                        }

                        override fun onCancel(msg: String) {
                            // Cancel is handled the same as an error: the item returns to -1 and a
                            // network-error toast is shown.
                            item.resState = -1
                            transitonAdapter?.updateItem(item)
                            if (activity != null && !activity!!.isFinishing) {
                                ToastUtils.showToast(
                                    activity,
                                    R.string.bbq_edit_network_error,
                                    Toast.LENGTH_SHORT
                                )
                            }
                        }
                    }
                )
            }
            0 -> {
                // The "none" item is recognised by its localized name. It skips installation and
                // reaches applyTransition with its uuid as is.
                if (context?.getString(R.string.video_editor_trans_none) != item.name) {
                    if (TextUtils.isEmpty(item.uuid)) {
                        // Without a package path the item cannot be installed, so nothing is
                        // applied.
                        if (TextUtils.isEmpty(item.transitionFile)) {
                            return
                        }
                        val videoTransFile = item.transitionFile
                        val licenseFile = item.transitionFileLic
                        val uuid = TransitionAssetsLoader.installPackage(
                            videoTransFile,
                            licenseFile
                        )
                        if (!TextUtils.isEmpty(uuid)) {
                            item.uuid = uuid
                        }
                    }
                }
                // Nothing is applied until a junction has been chosen.
                if (selectIndex != -1) {
                    applyTransition(item)
                }
            }
        }
    }


    override fun onClick(v: View?) {
        // View ids are compared against the two bottom buttons. Cancel asks before discarding, and
        // done saves.
        when (v?.id) {
            imv_bottom_cancel?.id -> {
                confirmExit()
            }
            imv_bottom_done?.id -> {
                saveTransitions()
            }
        }
    }


    /**
     * Resets the track, reports the time since attachTime, and cancels any pending pause. It
     * builds one TransitionInfo per junction that has a non-empty uuid. File paths come from the
     * list item with that uuid and stay unset if none has it. The list is replaced even when it is
     * empty, but editVideoInfo is left untouched when the track has no junctions. Draft save and
     * player refresh run in every case.
     */
    private fun saveTransitions() {
        track_transition?.resetTrackView()
        VideoEditTracker.trackTransferOk(System.currentTimeMillis() - attachTime)
        handler.removeCallbacks(refresh)
        val selectIds = mutableListOf<Int>()
        if (track_transition != null) {
            val viewTransitionInfoList =
                track_transition?.getViewTransitionInfoList()
            if (viewTransitionInfoList != null && viewTransitionInfoList.size > 0) {
                val transitions =
                    mutableListOf<TransitionInfo>()
                viewTransitionInfoList.forEach { tansItemData ->
                    if (!TextUtils.isEmpty(tansItemData.transitionUUID)) {
                        val transitionInfo = TransitionInfo()
                        transitionInfo.transitionUUID = tansItemData.transitionUUID
                        transitionInfo.preBClipId = tansItemData.preBClipId
                        transitionInfo.nextBClipId = tansItemData.nextBClipId
                        transitionInfo.imgUrl = tansItemData.imgUrl
                        transitionInfo.selectId = tansItemData.selectId
                        val uuid =
                            tansItemData.transitionUUID
                        val entity = findItemByUuid(uuid)
                        if (entity != null) {
                            transitionInfo.transitionFile = entity.transitionFile
                            transitionInfo.transitionFileLic = entity.transitionFileLic
                        }
                        transitions.add(transitionInfo)
                        selectIds.add(tansItemData.selectId)
                    }
                }
                // The edit flag is raised only when at least one transition remains, while
                // clearing all of them still stores the empty list.
                if (transitions.size > 0) {
                    editVideoInfo?.setIsEdited(true)
                }
                editVideoInfo?.setTransitionInfoList(transitions)
                EditTaskManager.getInstance().commitPreview()
            }
        }
        editActivity?.saveDraft()
        editActivity?.refreshPlayer()
    }

    /**
     * 放弃修改，按已保存的转场信息恢复轨道上的转场
     */
    private fun applyTransitions() {
        // For each junction i, the first saved entry with the same previous and next clip ids is
        // looked up. A matching entry whose uuid differs from a non-null current uuid is written
        // back at i. Junctions with no match, or with either clip id empty, get a null transition.
        // A junction whose current uuid is null is left as it is even when a saved entry matches.
        track_transition?.resetTrackView()
        VideoEditTracker.trackTransferBack(System.currentTimeMillis() - attachTime)
        val transitions = editVideoInfo?.transitionInfoList
        val viewTransitionInfoList = track_transition?.getViewTransitionInfoList()
        if (transitions != null && viewTransitionInfoList != null) {
            for (i in 0 until viewTransitionInfoList.size) {
                val tansItemData = viewTransitionInfoList[i]
                var applyTranFlag = false
                if (!TextUtils.isEmpty(tansItemData.preBClipId) && !TextUtils.isEmpty(tansItemData.nextBClipId)) {
                    var target: TransitionInfo? = null
                    for (transitionInfo in transitions) {
                        if (tansItemData.preBClipId == transitionInfo.preBClipId && tansItemData.nextBClipId == transitionInfo.nextBClipId) {
                            target = transitionInfo
                            break
                        }
                    }
                    if (target != null) {
                        applyTranFlag = true
                        if (tansItemData.transitionUUID != null) {
                            if (tansItemData.transitionUUID != target.transitionUUID) {
                                val playbackSession = getPlaybackSession()!!
                                EditUtil.setTransition(
                                    playbackSession.track,
                                    i,
                                    target.transitionUUID
                                )
                            }
                        }
                    }
                }
                if (!applyTranFlag) {
                    val playbackSession = getPlaybackSession()!!
                    EditUtil.setTransition(
                        playbackSession.track,
                        i,
                        null
                    )
                }
            }
            // resetPreview runs only when both lists exist, but the player is refreshed in every
            // case.
            EditTaskManager.getInstance().resetPreview()
        }
        editActivity?.refreshPlayer()
    }

    /**
     * selectIndex is used directly as an index into the junction list and into the track. Every
     * later step runs only when EditUtil.setTransition reports success: scene effects are re-laid
     * for the preceding clip, and the junction's uuid, image and selectId are updated. Playback
     * then seeks before the selected clip's end and stops, and the pause timer is restarted.
     */
    private fun applyTransition(item: TransitionSelectItem) {
        if (track_transition != null) {
            val transitionInfoList =
                track_transition?.getViewTransitionInfoList()
            if (transitionInfoList != null) {
                val transitionInfo =
                    transitionInfoList[selectIndex]
                if (transitionInfo != null) {
                    val videoClip = streamingVideo!!.videoTrack
                    if (EditUtil.setTransition(videoClip, selectIndex, item.uuid)) {
                        EditUtil.setSceneFxInTimeline(
                            appContext,
                            streamingVideo?.videoTrack!!,
                            editVideoInfo?.sceneFxInfoList,
                            transitionInfo.preBClipId
                        )
                        transitionInfo.transitionUUID = item.uuid
                        transitionInfo.imgUrl = item.coverUrl
                        transitionInfo.selectId = item.id
                        // 更新转场icon
                        track_transition?.selectClipAtWindow()
                        if (streamingVideo?.videoTrack != null) {
                            if (getPlaybackSession()?.getClipAt(selectIndex) != null) {
                                val outPoint =
                                    getPlaybackSession()?.getClipAt(selectIndex)?.outPoint
                                // For example, an outPoint of 4,000,000 seeks to 2,500,000, and an
                                // outPoint below 1,500,000 seeks to 0.
                                seekTo(Math.max(0L, outPoint!! - TAIL_DURATION))
                                stopVideo()
                            }
                        }
                        // Removing before posting keeps at most one pending pause, so repeated
                        // taps restart the 3000 ms countdown.
                        handler.removeCallbacks(refresh)
                        handler.postDelayed(refresh, delayMI)
                    }
                }
            }
        }
    }

    fun setTrackCoverView(trackCoverView: BaseTrackLayout) {
        this.trackCoverView = trackCoverView
    }

    override fun onSeek(position: Long) {
        super.onSeek(position)
        // 执行seek操作，开始交互
        trackCoverView?.videoMode = 2
    }

    override fun onProgress(position: Long) {
        super.onProgress(position)
        // 正在播放时，禁用seek操作，等待stopped或seek操作
        trackCoverView?.videoMode = 1
        trackCoverView?.setPlayingTime(position)
    }

    /**
     * Play start and reset return the track to mode 2, the same as a seek, and only progress
     * updates switch it to 1.
     */
    override fun onPlay() {
        super.onPlay()
        trackCoverView?.videoMode = 2
    }

    override fun onReset() {
        super.onReset()
        trackCoverView?.videoMode = 2
    }

    /**
     * Converts the current playback position to a track position with timeToPos and scrolls there
     * without trimming.
     */
    fun refreshPlayingTime() {
        if (trackCoverView != null) {
            selectTrack(trackCoverView!!.timeToPos(getPosition()!!), false)
        }
    }

    /**
     * Forwards both arguments to scrollToTime.
     */
    fun selectTrack(trackIndex: Int, trimTransition: Boolean) {
        trackCoverView?.scrollToTime(trackIndex, trimTransition)
    }

    /**
     * Negative or out-of-range indexes are ignored. Otherwise only junction index is flagged
     * selected, and the list item whose id equals that junction's selectId becomes the only
     * selected item. For example, a junction with selectId 7 and a list item with id 7 at position
     * 3 selects and scrolls to 3. If no id matches, every item is cleared and the list scrolls to
     * 0.
     */
    private fun selectIndex(index: Int) {
        if (index >= 0) {
            val itemList = track_transition?.getViewTransitionInfoList()
            if (index < itemList!!.size) {
                selectIndex = index
                for (j in itemList.indices) {
                    itemList[j].isSelected = j == index
                }
                var selectPos = 0
                val transitionInfo =
                    itemList[index]
                transitionInfo.isSelected = true
                val selectId = transitionInfo.selectId
                for (j in 0 until transitionSelectItems.size) {
                    val transitionItemData = transitionSelectItems[j]
                    if (transitionItemData.id != selectId) {
                        transitionItemData.isSelected = false
                    } else {
                        transitionItemData.isSelected = true
                        selectPos = j
                    }
                }
                // Redraws the junction icons so that only the new selection is highlighted.
                track_transition?.selectClipAtWindow()
                transitonAdapter?.refreshItems()
                rv_trans_list?.scrollToPosition(selectPos)
            }
        }
    }


    override fun onLoadFinished() {
    }

    /**
     * The "none" entry with id -1 is added first and starts selected, followed by any fetched
     * items. When enabled, the selection is then synced to the last selected junction's selectId.
     */
    override fun onTransitionsLoaded(data: List<TransitionSelectItem>?) {
        val transitionItemData =
            TransitionSelectItem()
        transitionItemData.id = -1
        transitionItemData.name = context!!.getString(R.string.video_editor_trans_none)
        transitionItemData.isSelected = true
        transitionSelectItems.add(transitionItemData)
        if (CollectionUtils.isCollectionNotEmpty(data)) {
            transitionSelectItems.addAll(data!!)
        }
        if (enabled) {
            val viewTransitionInfoList =
                track_transition!!.getViewTransitionInfoList()!!
            var selectId = 0
            for (i in viewTransitionInfoList.indices) {
                val info = viewTransitionInfoList[i]
                if (info.isSelected) {
                    selectId = info.selectId
                }
            }
            var pos = 0
            for (i in 0 until transitionSelectItems.size) {
                val transitionItemData = transitionSelectItems[i]
                if (transitionItemData.id == selectId) {
                    transitionItemData.isSelected = true
                    pos = i
                } else {
                    transitionItemData.isSelected = false
                }
            }
            transitonAdapter?.refreshItems()
            rv_trans_list?.scrollToPosition(pos)
        }
    }

    override fun onError(onBackPressed: Boolean, message: String?) {

    }

    /**
     * Returns the first list item whose non-empty uuid equals uuid. It returns null for an empty
     * uuid or an empty list.
     */
    private fun findItemByUuid(uuid: String?): TransitionSelectItem? {
        if (!TextUtils.isEmpty(uuid) && !CollectionUtils.isEmpty(transitionSelectItems)) {
            for (model in transitionSelectItems) {
                if (!TextUtils.isEmpty(model.uuid) && model.uuid == uuid) {
                    return model
                }
            }
        }
        return null
    }

    fun getTailDuration(): Long {
        return TAIL_DURATION
    }

    /**
     * Calling this always starts the exit flow through confirmExit and always reports true.
     */
    override fun isActive(): Boolean {
        confirmExit()
        return true
    }

    /**
     * With unsaved changes, a dialog offers cancel, whose listener does nothing, and give up,
     * which rolls back through applyTransitions. No dialog and no rollback happen if the activity
     * is gone or finishing. Without changes, the rollback runs at once.
     */
    private fun confirmExit() {
        if (hasUnsavedChanges()) {
            if (activity != null && !activity!!.isFinishing) {
                val builder =
                    BaseAlertDialog.Builder(activity).setTitle(R.string.bbq_editor_video_is_or_not_trans_give_up)
                        .setCancelable2(true)
                        .setNegativeButton(R.string.bbq_editor_video_cancel, CancelClickListener)
                        .setPositiveButton(R.string.bbq_editor_video_give_up,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    applyTransitions()
                                }
                            })
                builder.create().show()
            }
        } else {
            applyTransitions()
        }
    }

    /**
     * A junction counts as changed when a saved entry with the same clip pair has a different
     * uuid. Junctions with no saved match are not counted. When nothing is saved, the result is
     * true only if any junction carries a non-empty uuid, and that answer is returned while
     * handling the first junction.
     */
    private fun hasUnsavedChanges(): Boolean {
        val viewTransitionInfoList = track_transition?.getViewTransitionInfoList()
        if (CollectionUtils.isCollectionNotEmpty(viewTransitionInfoList)) {
            for (info in viewTransitionInfoList!!) {
                val transitionInfoList = editVideoInfo?.transitionInfoList
                if (CollectionUtils.isCollectionNotEmpty(transitionInfoList)) {
                    for (transitionInfo in transitionInfoList!!) {
                        if (info.preBClipId == transitionInfo.preBClipId && info.nextBClipId == transitionInfo.nextBClipId) {
                            if (info.transitionUUID != transitionInfo.transitionUUID) {
                                return true
                            }
                        }
                    }
                } else {
                    // 尚无已保存的转场时，任一位置施加了转场即视为有修改
                    for (item in viewTransitionInfoList) {
                        if (!TextUtils.isEmpty(item.transitionUUID)) {
                            return true
                        }
                    }
                    return false
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Arguments are an empty bundle, so the fragment reads all its state from the edit
         * activity.
         */
        fun newInstance(): TransitionFragment {
            val args = Bundle()
            val fragment = TransitionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        // Drops the pending pause so that pauseVideo cannot run after the view is gone.
        handler.removeCallbacks(refresh)
        super.onDestroyView()
    }
}
