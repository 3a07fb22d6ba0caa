/*
 * Keeps the list of effect clips being edited for a video and mirrors it onto the streaming
 * timeline as video effects. bindPresenter must come first, because it attaches the clip
 * controller, registers this object for its data updates and loads the clip list from the video
 * info. Adding, removing or committing clips changes the list, then clears every timeline video
 * effect and re-adds them from the list through the resolver. Position conversions, seeks and clip
 * selection pass straight to the controller, while the attached view supplies the video and
 * playback position.
 */
package app.common

import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip
import com.bilibili.bbq.editor.videoeditor.effect.bean.EffectListItem
import com.bilibili.bbq.editor.videoeditor.effect.loader.effect.VideoEffectResolver
import tv.danmaku.android.log.BLog

class VideoEffectsPresenter : VideoSourceContract.VideoSourceSubject(),
    TrackMarker {
    /**
     * Last value given to setApplyPosition; addEffect stores it back clamped into the timeline
     * range.
     */
    private var applyPosition = 0L
    private var startOffset = 0L
    private val effectKey = "key_effect_object"
    private var mSelectedIndex = EffectHelper.state
    private var mEffectsController: EffectClipController? = null
    /**
     * Working list of effect clips; starts empty, is replaced in bindPresenter, and becomes null
     * there if no video info is given.
     */
    private var editEffectClips: MutableList<EditEffectClip>? = ArrayList()
    /**
     * Clip treated as current after removeLastClip, which moves it to the new last clip.
     */
    private var mEditingClip: EditEffectClip? = null
    private var editVideoInfo: EditVideoInfo? = null
    private var streamingVideo: NvsStreamingVideo? = null
    private val tag: String = "VideoEffectsPresenter"
    private var effectLoader: VideoEffectResolver? = VideoEffectResolver()

    /**
     * The controller is stored before it receives the video info and this listener, and the clip
     * list is taken from the same video info.
     */
    fun bindPresenter(presenter: EffectClipController, editVideoInfo: EditVideoInfo?) {
        this@VideoEffectsPresenter.mEffectsController = presenter
        mEffectsController?.setVideoInfo(editVideoInfo)
        mEffectsController!!.setDataUpdateListener(this)
        editEffectClips = editVideoInfo?.getEffectInfoClipListClone()
        this@VideoEffectsPresenter.editVideoInfo = editVideoInfo
    }

    /**
     * seek to position
     */
    fun seekTo(position: Long) {
        mEffectsController?.seek(position)
    }

    fun setStreamingVideo(nvsStreamingVideo: NvsStreamingVideo) {
        this.streamingVideo = nvsStreamingVideo
    }

    /**
     * Builds a clip anchored to the source clip under startTime, snaps its end, resolves overlaps
     * against the existing clips, appends it and rebuilds the timeline effects. Nothing happens
     * without a streaming video and its timeline.
     */
    fun addEffect(effectListItem: EffectListItem, startTime: Long, endTimes: Long) {
        BLog.e(tag, "tryAddEffect,startTime=${startTime},endTimes=${endTimes}")
        if(streamingVideo==null|| streamingVideo?.nvsTimeline==null){
            return
        }
        var endTimes = endTimes
        // Ends closer than 500000 to the timeline end snap to the end: with duration 10000000 and
        // endTimes 9600000 the gap is 400000, under the limit, so the end becomes 10000000.
        if (streamingVideo!!.nvsTimeline!!.duration - endTimes < 500000L) {
            endTimes = streamingVideo!!.nvsTimeline!!.duration
        }
        val editEffectClip = EditEffectClip()
        editEffectClip.effectListItem = effectListItem
        editEffectClip.effectType = effectListItem.effectType
        // The clip is tied to the source clip containing startTime, with its trim-in set to the
        // offset found for startTime; adjustEffectClipTime then adjusts its times against the
        // whole clip list.
        val bclip = EditUtil.getClipAt(startTime, editVideoInfo?.bClipList)
        val bClipTimelineOffset = EditUtil.getClipOffset(startTime, editVideoInfo?.bClipList, bclip, true)
        editEffectClip.clipStandTimeTrimIn = bClipTimelineOffset
        editEffectClip.duration = ((endTimes - startTime) * 1.0f).toLong()
        editEffectClip.appendBClipId = bclip.id
        editEffectClip.appendBClipVideoPath = bclip.videoPath
        EditUtil.adjustEffectClipTime(editEffectClip, editVideoInfo?.bClipList)
        val effectInfo = effectListItem.effectInfo
        editEffectClip.color = effectInfo?.color

        setApplyPosition(clampApplyPosition(getApplyPosition()))
        BLog.e(tag, "before mEditEffectClips=${editEffectClips}")
        // Overlap resolution gets a copy of the list taken before the new clip is appended, so the
        // new clip is not among the clips it is checked against.
        EffectHelper.resolveOverlap(editEffectClips!!.toList(), editEffectClip)
        BLog.e(tag, "after mEditEffectClips=${editEffectClips}")

        addClip(editEffectClip)
        refreshTimeline()
    }

    /**
     * Clears all video effects from the streaming video's edit timeline, then re-adds effects for
     * the working list onto the timeline of the view's video; stops after clearing if the view has
     * no video or timeline.
     */
    fun refreshTimeline() {
        streamingVideo?.editNvsTimeline?.removeAllTimelineVideoFx()


        val streamingContext = getValue().getVideo() ?: return
        val timeline = streamingContext.nvsTimeline ?: return
        effectLoader?.addClipsEffects(timeline, editEffectClips!!)
    }

    /**
     * Same rebuild as refreshTimeline but from a caller-supplied list, leaving the working list
     * untouched.
     */
    fun updateTimeline(editEffectClips: List<EditEffectClip>?) {
        streamingVideo?.editNvsTimeline?.removeAllTimelineVideoFx()

        val streamingContext = getValue().getVideo() ?: return
        val timeline = streamingContext.nvsTimeline ?: return
        effectLoader?.addClipsEffects(timeline, editEffectClips)
    }

    /**
     * Adds one effect by id from startTime to endTime without touching the clip list or clearing
     * existing effects.
     */
    fun applyEffectRange(startTime: Long, endTime: Long, buildId: String) {
        val streamingContext = getValue().getVideo() ?: return
        val timeline = streamingContext.nvsTimeline ?: return
        effectLoader?.addTimedEffect(timeline, startTime, endTime, buildId)
    }

    private fun getApplyPosition(): Long {
        BLog.e(tag, "getApplyPosition: ${applyPosition}")
        return applyPosition
    }

    /**
     * Positions before startOffset become 0, and once startOffset plus position reaches the
     * duration the result is the duration: with offset 0 and duration 5000, 6000 gives 5000 and
     * 3000 stays 3000.
     */
    private fun clampApplyPosition(position: Long): Long {
        if (position < startOffset)
            return 0
        if (startOffset + position >= getTimelineDuration()) {
            return getTimelineDuration()
        }
        return position
    }

    /**
     * Converts with the controller's toTimelineTime extension, so bindPresenter must have run
     * first; toClipPosition instead returns null without a controller.
     */
    fun toEditorPosition(clipPosition: Long): Long {
        return mEffectsController?.run { clipPosition.toTimelineTime() }!!
    }

    fun toClipPosition(timelinePosition: Long): Long? {
        return mEffectsController?.run { timelinePosition.toSourceTime() }
    }

    /**
     * 0 when the view has no video, otherwise the video track duration.
     */
    private fun getTimelineDuration(): Long {
        if (getValue().getVideo() == null) return 0
        return getValue().getVideo()?.videoTrackDuration!!
    }

    fun setApplyPosition(applyPosition: Long) {
        BLog.e(tag, "setApplyPosition: ${applyPosition}")
        this.applyPosition = applyPosition
    }

    fun getPosition(): Long? {
        return getValue().getPosition()
    }

    /**
     * Appends at the end, so the newest clip is the one removeLastClip looks at.
     */
    private fun addClip(editEffectClip: EditEffectClip) {
        val clips = editEffectClips
        clips?.add(editEffectClip)
    }

    fun selectClip(clip: TimelineClip) {
        mEffectsController?.addClip(clip)
    }

    fun getClips(): List<TimelineClip>? {
        return mEffectsController?.getClips()
    }

    fun deselectAll() {
        mEffectsController?.removeLast()
    }

    /**
     * 移除最后一个非预设的特效片段
     * @return 是否已移除
     */
    fun removeLastClip(): Boolean {
        // Only the tail clip is considered, so a preset tail blocks removal even if earlier clips
        // are not presets. After removal the new last clip becomes the editing clip: from 3 clips,
        // 2 remain and index 1 is selected; from 2, index 0; from 1, nothing remains and the
        // editing clip is left unchanged.
        if (CollectionUtils.isListNotEmpty(editEffectClips)) {
            val lastIndex = editEffectClips!!.size - 1
            val lastClip = editEffectClips!![lastIndex]
            if (lastClip != null && !lastClip.isPreset()) {
                editEffectClips!!.removeAt(editEffectClips!!.size - 1)
                if (editEffectClips!!.size - 1 > 0) {
                    mEditingClip = editEffectClips!![editEffectClips!!.size - 1]
                    mSelectedIndex = editEffectClips!!.indexOf(mEditingClip!!)
                } else if (editEffectClips!!.size - 1 == 0) {
                    mEditingClip = editEffectClips!![0]
                    mSelectedIndex = 0
                }
                return true
            }
        }
        return false
    }

    /**
     * Reports the clip count, then stops if the list is empty or its last clip is a preset.
     * Otherwise it removes that clip, clears the controller selection, resets and checks the
     * remaining clips, and rebuilds the edit timeline's effects from them.
     */
    fun commitEffects() {
        // 埋点
        if (editEffectClips != null && editEffectClips!!.size > 0) {
            EventReporter.trackEffectUnmake(editEffectClips!!.size)
        }
        if (CollectionUtils.isEmpty(editEffectClips)) {
            return
        }
        if (!removeLastClip()) return
        deselectAll()
        EffectHelper.resetClips(editEffectClips!!)
        if (editEffectClips != null && !editEffectClips!!.isEmpty() && editEffectClips!!.size - 1 >= 0) {
            EffectHelper.checkOverlaps(editEffectClips!!.toList())
        }

        // Unlike refreshTimeline, clears and rebuilds the same edit timeline, and does nothing if
        // the view has no video.
        val editNvsTimeline = getValue().getVideo()?.editNvsTimeline ?: return
        editNvsTimeline.removeAllTimelineVideoFx()
        effectLoader?.addClipsEffects(editNvsTimeline.timeline, editEffectClips!!)
    }

    fun getEffectClips(): MutableList<EditEffectClip>? {
        return editEffectClips
    }
}
