/*
 * Runs an effect-editing screen with a horizontal list of effects, a track of the video's clips,
 * and a mask over that track that marks where an effect applies. A long press on a ready effect
 * starts a range on the mask and, for effect type 1, previews it through the presenter. Releasing
 * the press finishes the range and passes its in and out points to addEffect. Playback callbacks
 * keep the mask's videoMode in step: 1 while progress arrives, 2 after a seek or play, and 3 from
 * isPlaying. Done stores the presenter's clips in editVideoInfo and commits them, while cancel or
 * back restores the previous clips, asking first if hasChanges is set.
 */
package app.common

import android.graphics.Rect
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.effect.bean.EffectListItem
import com.bilibili.bbq.editor.videoeditor.effect.loader.effect.EffectItemProvider
import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackView
import com.bilibili.bbq.editor.videoeditor.effect.weiget.TrackMaskView
import com.bilibili.bbq.editor.videoeditor.home.fragment.BaseVideoEditFragment

import tv.danmaku.android.log.BLog

class EffectsFragment : BaseVideoEditFragment(), View.OnClickListener, VideoSourceContract.VideoSourceView {
    private var cancelButton: ImageView? = null
    private var doneButton: ImageView? = null
    private var trackView: MediaTrackView? = null
    private var trackMaskView: TrackMaskView? = null
    private var effectsRecyclerView: RecyclerView? = null
    private var revokeButton: ImageView? = null
    private var effectsAdapter: EffectsAdapter? = null
    /**
     * Set by an effect long press (when the mask is not in mode 3) or by revoke, and never cleared
     * here; confirmExit reads it to decide whether to show the give-up dialog.
     */
    private var hasChanges: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_effects_fragment
    }

    override fun createPresenter(): WeakRefHolder<Any>? {
        // The generic cast is unchecked; every later "presenter as VideoEffectsPresenter" relies
        // on this returning the instance from createEffectsPresenter.
        return createEffectsPresenter() as WeakRefHolder<Any>
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        super.initViews(view, savedInstanceState)
        cancelButton = view?.findViewById(R.id.imv_bottom_cancel)
        doneButton = view?.findViewById(R.id.imv_bottom_done)
        effectsRecyclerView = view?.findViewById(R.id.effects_rv)
        revokeButton = view?.findViewById(R.id.effect_revoke)
        cancelButton?.setOnClickListener(this)
        doneButton?.setOnClickListener(this)
        revokeButton?.setOnClickListener(this)
        // Throws if the base class passes a null view; setupViews looks up effects_rv again on the
        // same view.
        setupViews(view!!)
    }

    private fun setupViews(view: View) {
        trackView = view.findViewById(R.id.track_view)
        trackMaskView = view.findViewById(R.id.ob_clip_view)
        effectsRecyclerView = view.findViewById(R.id.effects_rv)
        trackView?.drawFakeDivider = false
        trackView?.setEnableScored(false)
        val context = getAppContext()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val provider = EffectItemProvider(view.context)
        effectsAdapter = EffectsAdapter(view.context, provider)
        // Registers the adapter as a listener on the provider, so the adapter receives the
        // provider's events for items such as downloads started below.
        provider.addListener(effectsAdapter!!)
        effectsRecyclerView?.setLayoutManager(layoutManager)
        effectsRecyclerView?.setAdapter(effectsAdapter)
        // Runs before the item decoration is added; setupTrack needs trackView and trackMaskView,
        // which were assigned just above.
        setupTrack()
        val padding = getContext()!!.resources
                .getDimensionPixelSize(R.dimen.edit_effect_padding)
        effectsRecyclerView?.addItemDecoration(EffectItemDecoration(padding))
        effectsAdapter?.setOnLongClickListener(object : EffectsAdapter.OnEffectLongClickListener {
            // An effect that is not ready yet is downloaded instead of being applied.
            override fun onLongPressNotReady(item: EffectListItem, position: Int) {
                provider.downloadEffect(item)
            }

            override fun onLongPress(item: EffectListItem, position: Int) {
                BLog.e(tag, "onLongStart=$position")
                // Video mode 3 means playback has reached the end
                if (trackMaskView == null || trackMaskView!!.videoMode != 3) {
                    hasChanges = true
                    // Mode 1 while the press lasts; onClick sets mode 2 when it ends.
                    trackMaskView?.mEffectMode = 1
                    // startScroll begins a range in the effect's colour and may return null.
                    // item.effectInfo!! throws when the item has no effect info.
                    var clip: TimelineClip? = if (trackMaskView != null) trackMaskView!!.startScroll(item.effectInfo!!.color) else null
                    stopVideo()
                    // Only type 1 gets a live preview; other types still start a range on the mask
                    // but send nothing to the presenter until release.
                    if (item.effectType == 1 && clip != null) {
                        BLog.e(tag, "showEffectView")
                        val streamingVideo = streamingVideo
                        // Clears existing timeline effects so that only the pressed effect shows
                        // during the preview.
                        streamingVideo?.editNvsTimeline?.removeAllTimelineVideoFx()
                        val editActivity = editActivity
                        if (editActivity != null) {
                            editActivity.setPlayButtonVisible(false)
                        }
                        (presenter as VideoEffectsPresenter).applyEffectRange(clip.timelineInPoint, streamingVideo!!.nvsTimeline.duration, item.effectInfo!!.buildId)
                        // The preview above runs from the clip's in point to the end of the
                        // timeline; for example, a press at 2000 on a 10000-long timeline covers
                        // 2000 to 10000 until the release sets the real out point. Select events
                        // from a press are reported with type 2.
                        if (item.effectInfo != null) {
                            EventReporter.trackEffectSelect(2, position, item.effectInfo!!.effectId)
                        }
                    }
                }
            }

            // Logged as the end of a long press: pauses playback, asks the mask for the finished
            // range and stores it as an effect. The edit clip is cleared even when no range came
            // back.
            override fun onClick(item: EffectListItem, position: Int) {
                BLog.e(tag, "onLongEnd,position=$position")
                val editActivity = editActivity
                if (editActivity != null) {
                    editActivity.setPlayButtonVisible(true)
                }
                trackMaskView?.mEffectMode = 2
                pauseVideo()
                var editTrackClip: TimelineClip? = null
                if (trackMaskView != null) {
                    editTrackClip = trackMaskView!!.refreshClip()
                }
                BLog.e(tag, "editTrackClip=$editTrackClip")
                if (editTrackClip != null) {
                    (presenter as VideoEffectsPresenter).addEffect(item, editTrackClip.timelineInPoint, editTrackClip.timelineOutPoint)
                    // Integer division drops the remainder, so an out point of 3456789 is reported
                    // as 3456.
                    EventReporter.trackEffectVernier(editTrackClip.timelineOutPoint / 1000)
                }
                trackMaskView?.clearEditClip()
            }
        })
        effectsAdapter?.setOnEffectClickListener(object : EffectsAdapter.OnEffectClickListener {
            override fun onEffectClick(item: EffectListItem, position: Int) {
            }

            // Tapping download starts the download and reports a select event with type 0.
            override fun onDownloadClick(item: EffectListItem, position: Int) {
                provider.downloadEffect(item)
                item.effectInfo?.run {
                    EventReporter.trackEffectSelect(0, position, effectId)
                }
            }

            override fun onInitSelected(item: EffectListItem, position: Int) {
            }
        })
    }

    private fun setupTrack() {
        // setBlipList below needs a list; blips!! throws when editVideoInfo is null and trackView
        // is present.
        val blips = if (editVideoInfo != null) editVideoInfo!!.bClipList else null
        // The 25dp value is converted to pixels for buildClipsFromBlips in the posted block.
        val padding = DisplayUtil.dp2px(context, 25f)
        if (trackView != null) {
            trackView!!.setBlipList(blips!!)
        }
        if (trackMaskView != null) {
            // Links the mask to the track it draws over; this throws if the mask exists but the
            // track view does not.
            trackMaskView!!.setAttachedView(trackView!!)
        }
        if (trackMaskView != null) {
            trackMaskView!!.setTrackClipPresenter(presenter as VideoEffectsPresenter)
        }
        val activity = editActivity
        if (activity != null) {
            trackMaskView?.setVideoControllerListener(activity)
        }
        if (trackView != null) {
            // post defers the block to a later turn of the view's message queue, so the clips are
            // built and the controller is bound after this method returns.
            trackView!!.post(object : Runnable {
                override fun run() {
                    if (trackView != null) {
                        trackView!!.buildClipsFromBlips(padding)
                    }
                    // Needs both trackView and streamingVideo to be non-null by the time the block
                    // runs.
                    val controller = EffectClipController(this@EffectsFragment, trackView!!, streamingVideo!!)
                    (presenter as VideoEffectsPresenter).bindPresenter(controller, editVideoInfo)
                    // Seeks to 0, reads back the player's actual position, and passes that
                    // position to the presenter and the indicator.
                    seekTo(0)
                    val startTime = getPosition()
                    if (startTime != null) {
                        (presenter as VideoEffectsPresenter).seekTo(startTime)
                    }
                    syncTrackPosition()
                }
            })
        }
        // Runs synchronously, before the posted block binds the controller.
        if (streamingVideo != null) {
            (presenter as VideoEffectsPresenter).setStreamingVideo(streamingVideo!!)
        }
    }

    /**
     * Chooses the action by view id; the null checks let a missing button simply fail to match.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (revokeButton != null && id == revokeButton!!.getId()) {
            hasChanges = true
            val trackMaskView = trackMaskView
            // Revoke puts the mask in mode 2, commits through the presenter, then re-seeks to the
            // current position. getPosition()!! throws without a streaming video.
            trackMaskView?.videoMode = 2
            (presenter as VideoEffectsPresenter).commitEffects()
            seekTo(getPosition()!!)
        } else if (cancelButton != null && id == cancelButton!!.getId()) {
            confirmExit()
        } else if (doneButton != null && id == doneButton!!.getId()) {
            applyEffects()
        }
    }

    /**
     * The clip list is written even when it is null or empty, but the edited flag is only set for
     * a non-empty list. The event reports the count and the time since attachTime.
     */
    private fun applyEffects() {
        val clips = (presenter as VideoEffectsPresenter).getEffectClips()
        if (editVideoInfo != null) {
            editVideoInfo!!.setEffectClipList(clips)
        }
        if (clips != null && clips.size > 0 && editVideoInfo != null) {
            editVideoInfo!!.setIsEdited(true)
        }
        if (clips != null) {
            EventReporter.trackEffectOk(clips.size, System.currentTimeMillis() - attachTime)
        } else {
            EventReporter.trackEffectOk(0, System.currentTimeMillis() - attachTime)
        }
        // The preview is committed before the draft is saved and the screen goes back.
        EditTaskManager.getInstance().commitPreview()
        editActivity?.saveDraft()
        editActivity?.backToEffects()
    }

    /**
     * Restores the clip list from previousVideoInfo into the timeline (which may be null),
     * re-seeks, reports the back event and resets the preview before leaving.
     */
    private fun loadSavedEffects() {
        val clips = EditTaskManager.getInstance().previousVideoInfo?.effectClipList
        (presenter as VideoEffectsPresenter).updateTimeline(clips)
        if (getPosition() != null) {
            seekTo(getPosition()!!)
        }
        if (clips != null) {
            EventReporter.trackEffectBack(clips.size, System.currentTimeMillis() - attachTime)
        } else {
            EventReporter.trackEffectBack(0, System.currentTimeMillis() - attachTime)
        }
        EditTaskManager.getInstance().resetPreview()
        editActivity?.backToEffects()
    }

    fun syncTrackPosition() {
        if (trackMaskView != null) {
            // Throws when the mask exists but there is no streaming video, since getPosition then
            // returns null.
            trackMaskView!!.seekIndicator(getPosition()!!)
        }
    }

    protected fun createEffectsPresenter(): VideoEffectsPresenter {
        return VideoEffectsPresenter()
    }

    override fun getVideo(): NvsStreamingVideo? {
        return streamingVideo
    }

    /**
     * Null when there is no streaming video; callers that use !! depend on it being present.
     */
    override fun getPosition(): Long? {
        return streamingVideo?.currentPosition
    }

    fun setEditTrackClip(editTrackClip: TimelineClip) {
        trackMaskView?.updateClip(editTrackClip)
    }

    override fun onSeek(position: Long) {
        BLog.e(tag, "onVideoPrepare")
        super.onSeek(position)
        if (trackMaskView != null) {
            // After a seek the mask is always put in mode 2.
            trackMaskView!!.videoMode = 2
        }
    }

    override fun onProgress(progress: Long) {
        BLog.e(tag, "onVideoPlaying")
        super.onProgress(progress)
        if (trackMaskView != null) {
            // Mode 1 with the current time, so the mask can follow playback.
            trackMaskView!!.videoMode = 1
            trackMaskView!!.setPlayingTime(progress)
        }
    }

    override fun onPlay() {
        BLog.e(tag, "onVideoPause")
        super.onPlay()
        // Mode 3 is kept once reached; only other modes are changed to 2.
        if (trackMaskView == null || trackMaskView!!.videoMode != 3) if (trackMaskView != null) {
            trackMaskView!!.videoMode = 2
        }
    }

    /**
     * Puts the mask in mode 3, clears playing, and always returns false.
     */
    override fun isPlaying(): Boolean {
        BLog.e(tag, "onVideoEOF")
        if (trackMaskView != null) {
            trackMaskView!!.videoMode = 3
        }
        playing = false
        return false
    }

    override fun isActive(): Boolean {
        // Always reports the event as handled; the exit goes through the same confirmation as
        // cancel.
        confirmExit()
        return true
    }

    private fun confirmExit() {
        if (hasChanges) {
            val activity = activity
            if (activity != null && !activity.isFinishing) {
                // The dialog is only built for a live activity; when the activity is finishing,
                // nothing happens and the edits stay.
                BaseAlertDialog.Builder(activity)
                        .setTitle(R.string.bbq_editor_video_is_or_not_effect_give_up)
                        .setCancelable2(true)
                        .setNegativeButton(R.string.bbq_editor_video_cancel, NoOpClickListener)
                        .setPositiveButton(R.string.bbq_editor_video_give_up,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        loadSavedEffects()
                                    }
                                })
                        .create().show()
            }
        } else {
            loadSavedEffects()
        }
    }

    // Adds left spacing between items, but not before the first one
    internal class EffectItemDecoration(var padding: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // getChildAdapterPosition returns -1 for views with no adapter position, and those get
            // the padding like any non-first item.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0
            } else {
                outRect.left = padding
            }
        }
    }

    /**
     * The negative button adds no action of its own, so the current edits are kept.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    companion object {

        fun newInstance(): EffectsFragment {
            // The arguments bundle is empty; nothing here reads it back.
            val args = Bundle()
            val fragment = EffectsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
