package com.bilibili.bbq.editor.videoeditor.effect.weiget

import android.content.res.Resources
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip

/**
 * One video clip on a media track: its time span (source span divided by the play rate), the
 * pixels it takes at the track's scale, where it sits on the track, and the times of the
 * thumbnails drawn along it (one every totalPixels).
 */
class MediaTrackClip {

    enum class BinType {
        /** the last marker at or before the time */
        FLOOR,
        /** the last marker strictly before the time */
        FLOOR_EXCLUDE_EQUAL
    }

    private var bClip: BClip? = null
    /** pixels per time unit */
    private var ratio = 1f

    var playRate = 1f
    var videoPath: String = ""
    var clipMediaType = 1
    var sourceStart = 0L
    var sourceEnd = 0L
    var pixelStart = 0
    var pixelEnd = 0
    /** width of one thumbnail */
    var totalPixels = (48 * Resources.getSystem().displayMetrics.density).toInt().coerceAtLeast(1)
    var timeMarkers: List<Long> = emptyList()

    var clipOffsetPixel = 0
    /** the clip's right edge on the track (content pixels) */
    var clipWidthPixel = 0
    var displayStart = 0L
    var displayEnd = 0L
    var duration = 0L

    fun getBClip(): BClip = bClip!!

    /**
     * The track's scale is offsetPixel pixels for offsetTime time units.
     */
    fun setClip(clip: BClip, offsetTime: Long, offsetPixel: Int) {
        bClip = clip
        ratio = if (offsetTime > 0) offsetPixel.toFloat() / offsetTime else 1f
        playRate = if (clip.playRate > 0) clip.playRate else 1f
        videoPath = clip.videoPath ?: ""
        clipMediaType = clip.clipMediaType
        sourceStart = (clip.startTime / playRate).toLong()
        sourceEnd = (clip.endTime / playRate).toLong()
        pixelStart = timeToPixel(sourceStart)
        pixelEnd = timeToPixel(sourceEnd)
        val step = Math.max(1L, pixelToTime(totalPixels))
        val markers = ArrayList<Long>()
        var t = sourceStart - sourceStart % step
        while (t < sourceEnd) {
            markers.add(t)
            t += step
        }
        if (markers.isEmpty()) {
            markers.add(sourceStart)
        }
        timeMarkers = markers
    }

    fun timeToPixel(time: Long): Int = (time * ratio).toInt()

    fun pixelToTime(pixel: Int): Long = (pixel / ratio).toLong()

    /**
     * Index into the ascending markers for the time, by the given rule; 0 when every marker lies
     * after it.
     */
    fun findMarkerIndex(markers: List<Long>, time: Long, type: BinType): Int {
        var low = 0
        var high = markers.size - 1
        var found = 0
        while (low <= high) {
            val mid = (low + high) ushr 1
            val before = if (type == BinType.FLOOR) markers[mid] <= time else markers[mid] < time
            if (before) {
                found = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return found
    }
}
