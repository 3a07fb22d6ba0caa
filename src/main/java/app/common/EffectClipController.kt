/*
 * Keeps the list of effect clips shown on a media track and tracks which clip covers the current
 * time. setVideoInfo builds the list from the edit info's non-preset effect clips. Their
 * speed-adjusted trim times are converted into track positions by a TrackTimeConverter bound to
 * the track view. seekTo moves the current clip to the one covering a time, while addClip and
 * removeLast change the list and make the newest entry current.
 */
package app.common

import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.effect.bean.EditEffectClip
import com.bilibili.bbq.editor.videoeditor.effect.weiget.MediaTrackView

class EffectClipController(private val videoEffectsFragment: EffectsFragment,
                           private val trackView: MediaTrackView,
                           private val video: NvsStreamingVideo) {

    /**
     * Each entry carries both timeline times and their track positions; entries stay in insertion
     * order, which is the order seekTo scans.
     */
    private var clips: ArrayList<TimelineClip> = ArrayList()
    private var currentIndex: Int = EffectHelper.state
    /**
     * Null when no clip covers the last seek time; when set, it lets seekTo skip the scan while
     * the time stays inside it.
     */
    private var currentClip: TimelineClip? = null
    private var dataUpdateListener: TrackMarker? = null
    private val timeMapper: TrackTimeConverter = TrackTimeConverter(trackView)

    /**
     * A null info leaves the existing list untouched.
     */
    fun setVideoInfo(info: EditVideoInfo?) {
        if (info != null) {
            clips = buildClips(info)
        }
    }

    private fun buildClips(info: EditVideoInfo): ArrayList<TimelineClip> {
        val clips = info.effectClipList
        var items: ArrayList<TimelineClip> = ArrayList<TimelineClip>()
        if (!CommonUtils.isListEmpty(clips)) {
            // Null entries and preset clips are left out, so indexes here need not match positions
            // in effectClipList.
            clips.filter { it != null && !it.isPreset }.mapTo(items) { clip -> toClip(clip)  }
        }
        return items
    }

    /**
     * Timeline points keep the speed-adjusted trim times, and track points are those same times
     * passed through timeMapper.toTrackPosition. The !! throws if the converter returns null.
     */
    private fun toClip(clip: EditEffectClip): TimelineClip {
        val speedTimeTrimIn = clip.getSpeedTimeTrimIn()
        val speedTimeTrimOut = clip.getSpeedTimeTrimOut()
        return TimelineClip().apply {
            setTrackInPoint(speedTimeTrimIn.toTimelineTime()!!)
            setTimelineInPoint(speedTimeTrimIn)
            setTrackOutPoint(speedTimeTrimOut.toTimelineTime()!!)
            setTimelineOutPoint(speedTimeTrimOut)
            setLabel(clip.color)
        }
    }

    fun seek(time: Long) {
        seekTo(time, true)
    }

    /**
     * Bounds are inclusive, so a time equal to one clip's out point and the next clip's in point
     * picks the earlier clip in list order.
     */
    fun seekTo(time: Long, notify: Boolean) {
        // When the time is still inside the current clip, no scan happens and only the notify flag
        // matters.
        if (currentClip == null || time < currentClip!!.getTimelineInPoint() || time > currentClip!!.getTimelineOutPoint()) {
            for (clip in clips) {
                if (clip != null && clip.getTimelineInPoint() <= time && clip.getTimelineOutPoint() >= time) {
                    currentClip = clip
                    currentIndex = clips.indexOf(clip)
                    if (notify) {
                        notifyChanged()
                    }
                    return
                }
            }
            // No clip covers the time, so the current clip and index are cleared.
            reset()
        } else if (notify) {
            notifyChanged()
        }
    }

    private fun notifyChanged() {

    }

    /**
     * The index goes back to EffectHelper.state, the same value it starts with.
     */
    fun reset() {
        currentClip = null
        currentIndex = EffectHelper.state
    }

    /**
     * The added clip becomes current. indexOf finds the first equal element, which is the new clip
     * unless an equal clip is already in the list.
     */
    fun addClip(clip: TimelineClip) {
        clips.add(clip)
        currentClip = clip
        currentIndex = clips.indexOf(clip)
    }

    /**
     * After removal, the new last clip becomes current; the two branches cover two or more
     * remaining clips and exactly one. The removed clip is then handed to the fragment.
     */
    fun removeLast() {
        if (CommonUtils.isListNotEmpty(clips)) {
            val remove = clips.removeAt(clips.size - 1)
            if (remove != null) {
                if (clips.size - 1 > 0) {
                    currentClip = clips[clips.size - 1]
                    currentIndex = clips.indexOf(currentClip!!)
                } else if (clips.size - 1 == 0) {
                    currentClip = clips[0]
                    currentIndex = 0
                }
                videoEffectsFragment.setEditTrackClip(remove)
            }
        }
    }

    /**
     * Delegates to timeMapper.toTimelineTime, and a null result passes through.
     */
    fun Long.toSourceTime(): Long? {
        return timeMapper.toTimelineTime(this)
    }

    /**
     * Delegates to timeMapper.toTrackPosition; toClip relies on this result being non-null.
     */
    fun Long.toTimelineTime(): Long? {
        return timeMapper.toTrackPosition(this)
    }

    /**
     * Returns the backing list itself, so any change the caller makes affects this controller.
     */
    fun getClips(): List<TimelineClip>? {
        return clips
    }

    fun setDataUpdateListener(listener: TrackMarker) {
        dataUpdateListener = listener
    }

}
