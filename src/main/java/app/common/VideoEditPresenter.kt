/*
 * Controls preview playback of the activity's timeline through the shared NvsStreamingContext
 * instance and loads edit state into the activity. Playback starts through playTimeline or
 * seekAndPlay, which notify the activity and editListener before passing a range to playRange. It
 * ends through onFinished or stopPlayback, which both go through stopStreaming to release
 * streamingVideo. applyEditVideoInfo passes the selected videos to convertClips, and its listener
 * builds the clip list, applies the timeline and calls activity.onReady.
 */
package app.common

import android.os.Bundle
import android.text.TextUtils
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.utils.EditInfoReader
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.SelectVideo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditDialogUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity
import com.meicam.sdk.NvsStreamingContext

class VideoEditPresenter(val activity: VideoEditActivity, val streamingVideo: NvsStreamingVideo) : PresenterContract.Presenter<EditVideoInfo>(), TimeListener {
    /**
     * Set to true once applyEditVideoInfo has applied a timeline built from converted clips.
     */
    private var converted = false

    /**
     * Does nothing if there is no timeline or the engine is already in playback; otherwise it
     * plays from the current position to the timeline's end.
     */
    fun playTimeline() {
        val timeline = activity.timeline
        if (timeline != null) {
            val currentTimeline = activity.timeline
            val nvsStreamingContext = NvsStreamingContext.getInstance()
            if (nvsStreamingContext.streamingEngineState != NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                activity.onPlayerStart()
                var start = nvsStreamingContext.getTimelineCurrentPosition(timeline)
                // Restart from the beginning when playback is already at the end
                if (start >= currentTimeline!!.duration) {
                    start = 0
                }
                if (activity.editListener != null) {
                    activity.editListener?.onSeek(start)
                }
                playRange(start, currentTimeline.duration)
            }
        }
    }

    /**
     * Unlike playTimeline, this does not check the engine state; it always notifies the listener
     * and the activity, then plays the given range.
     */
    fun seekAndPlay(start: Long, end: Long) {
        if (activity.editListener != null) {
            activity.editListener?.onSeek(start)
        }
        activity.onPlayerStart()
        playRange(start, end)
    }

    /**
     * When playback finishes, the activity is always told that the player stopped.
     */
    override fun onFinished() {
        stopStreaming(true)
    }

    fun stopPlayback(notifyPlayState: Boolean) {
        stopStreaming(notifyPlayState)
    }

    /**
     * Passes the playhead as both ends, so the listener sees a zero-width range at the current
     * position.
     */
    override fun onProgress(position: Long) {
        if (activity.editListener != null) {
            activity.editListener?.onRangeChanged(position, position)
        }
    }

    fun applyEditVideoInfo(editVideoInfo: EditVideoInfo) {
        if (!VideoEditUtils.isListEmpty(editVideoInfo.bClipList)) {
            // When the info already has clips, any conversion result leads straight to applying
            // the stored timeline and readying the activity.
            convertClips(editVideoInfo.singleSelectVideoList, object : ConvertListener {
                override fun onClipsConverted(bClipList: java.util.ArrayList<BClip>) {
                    activity.setStep(4)
                    activity.applyTimeline(editVideoInfo.editNvsTimelineInfoBase, streamingVideo, editVideoInfo)
                    converted = true
                    activity!!.onReady()
                }
            })
        } else {
            convertClips(editVideoInfo.singleSelectVideoList, object : ConvertListener {
                override fun onClipsConverted(bClipList: java.util.ArrayList<BClip>) {
                    // An empty conversion result unpauses streaming and applies the timeline
                    // without setting the step or converted.
                    if (bClipList.size == 0) {
                        streamingVideo.setPaused(false)
                        activity!!.applyTimeline(editVideoInfo.editNvsTimelineInfoBase, streamingVideo, editVideoInfo)
                        activity!!.onReady()
                    } else if (!TextUtils.isEmpty(bClipList.get(0).videoPath)) {
                        //将草稿的播放倍率、裁剪点和旋转赋值到对应的clip
                        if (!VideoEditUtils.isListEmpty(editVideoInfo.bClipDraftList)) {
                            // For each draft, every converted clip with the same path is cloned
                            // with the draft's id, rate, trim points and rotation. The result
                            // therefore follows draft order, drafts without a matching clip add
                            // nothing, and clips that no draft names are left out.
                            val exitClipList = java.util.ArrayList<BClip>()
                            for (clipDraft in editVideoInfo.bClipDraftList) {
                                var i = 0
                                val count = bClipList.size
                                while (i < count) {
                                    val bClip: BClip = bClipList.get(i)
                                    if (!TextUtils.isEmpty(bClip.videoPath)) {
                                        if (bClip.videoPath.equals(clipDraft.filePath)) {
                                            val clone = bClip.clone()
                                            clone.id = clipDraft.id
                                            clone.playRate = clipDraft.playRate
                                            clone.startTime = clipDraft.trimIn
                                            clone.endTime = clipDraft.trimOut
                                            clone.setRotation(clipDraft.rotation)
                                            exitClipList.add(clone)
                                        }
                                    }
                                    i++
                                }
                            }
                            // Lays the clips end to end: durations 3 and 2 give ranges 0–3 and
                            // 3–5, using each clip's getDuration(true).
                            var startTime: Long = 0
                            for (bClip in exitClipList) {
                                bClip.setInPoint(startTime)
                                bClip.setOutPoint(startTime + bClip.getDuration(true))
                                startTime = bClip.getOutPoint()
                            }
                            editVideoInfo.getEditVideoClip().setBClipList(exitClipList)
                        } else {
                            // Without drafts, each clip takes the playRate of a selected video
                            // with the same path; if several match, the last one wins.
                            var i = 0
                            val count = bClipList.size
                            while (i < count) {
                                val bClip: BClip = bClipList.get(i)
                                var j = 0
                                val size = editVideoInfo.getSelectVideoList().size
                                while (j < size) {
                                    if (bClip.videoPath.equals(editVideoInfo.getSelectVideoList().get(j).videoPath)) {
                                        bClip.playRate = editVideoInfo.getSelectVideoList().get(j).playRate
                                    }
                                    j++
                                }
                                i++
                            }
                            editVideoInfo.getEditVideoClip().setBClipList(bClipList)
                        }
                        // Same completion sequence as the branch for existing clips.
                        activity.setStep(4)
                        activity.applyTimeline(editVideoInfo.getEditNvsTimelineInfoBase(), streamingVideo, editVideoInfo)
                        converted = true
                        activity!!.onReady()
                    } else {
                        // When the first clip has no path, no timeline is applied; the
                        // invalid-video dialog is shown and the activity is still readied.
                        streamingVideo.setPaused(false)
                        EditDialogUtil.showInvalidVideoDialog(activity!!, editVideoInfo)
                        activity!!.onReady()
                    }
                }
            })
        }
    }

    /**
     * An active task takes priority. Saved state is read from EditStateConfig.saveKey only when
     * there is no task and the bundle is non-null; the bundle's own contents are not read.
     * Otherwise the result is null.
     */
    fun restoreEditInfo(savedInstanceState: Bundle?): EditVideoInfo? {
        val currentTask = EditTaskManager.getInstance().currentTask
        var editVideoInfo: EditVideoInfo? = null
        if (currentTask == null && savedInstanceState != null) {
            editVideoInfo = EditInfoReader.getInstance().read<EditVideoInfo>(activity, EditStateConfig.saveKey, EditVideoInfo::class.java)
        } else if (currentTask != null) {
            editVideoInfo = currentTask.videoInfo
        }
        return editVideoInfo
    }

    interface ConvertListener {
        fun onClipsConverted(bClipList: java.util.ArrayList<BClip>)
    }

    /**
     * Calls the listener at once with a new empty list and ignores selectVideos, so
     * applyEditVideoInfo's callback runs before that method returns.
     */
    fun convertClips(selectVideos: List<SelectVideo>, onConvertListener: ConvertListener) {
        onConvertListener.onClipsConverted(java.util.ArrayList<BClip>())
    }

    /**
     * An empty range is widened by moving the start back 10: a request for 500 to 500 plays 490 to
     * 500.
     */
    private fun playRange(startTime: Long, endTime: Long) {
        var startTime = startTime
        if (startTime == endTime) {
            startTime = startTime - 10
        }
        val timeline = activity.timeline
        NvsStreamingContext.getInstance().playbackTimeline(timeline, startTime, endTime,
                NvsStreamingContext.VIDEO_PREVIEW_SIZEMODE_LIVEWINDOW_SIZE, true, 0)
    }

    /**
     * Acts only while the activity has a timeline. It optionally notifies onPlayerStop, then
     * releases streamingVideo, then calls editListener.onPlay.
     */
    private fun stopStreaming(notifyPlayState: Boolean) {
        if (streamingVideo != null && activity.timeline != null) {
            if (notifyPlayState) {
                activity.onPlayerStop()
            }
            streamingVideo.release()
            if (activity.editListener != null) {
                activity.editListener?.onPlay()
            }
        }
    }
}
