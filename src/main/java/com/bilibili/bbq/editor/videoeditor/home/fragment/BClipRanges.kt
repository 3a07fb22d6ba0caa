/*
 * Computes time ranges from the clip list of an EditVideoInfo: one (originalStartTime,
 * originalEndTime) pair per clip in list order, or a single range covering the clips whose
 * startTime or endTime is nonzero.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo

fun ControlPanelFragment.getOriginalBClipRanges(editVideoInfo: EditVideoInfo): ArrayList<Pair<Long, Long>> {
    val ranges = ArrayList<Pair<Long, Long>>()
    editVideoInfo.bClipList.forEach {
        ranges.add(Pair(it.originalStartTime, it.originalEndTime))
    }
    return ranges
}

fun ControlPanelFragment.getLastBClipRange(editVideoInfo: EditVideoInfo): Pair<Long, Long>? {
    var lastValidBClip: BClip? = null
    var start = Pair(0L, 0L)
    // A null or empty clip list gives null.
    if (editVideoInfo.bClipList?.isNotEmpty() != true) {
        return null
    } else {
        // The start is the origin durations of the leading clips whose startTime and endTime are
        // both zero, plus the offset of the first other clip. For example, an origin duration of
        // 1000 followed by a clip with startTime 200 and originalStartTime 0 gives 1200.
        for (bClip in editVideoInfo.bClipList) {
            if (bClip.startTime != 0L || bClip.endTime != 0L) {
                start = (start.first + Math.abs(bClip.startTime - bClip.originalStartTime)) to (start.second)
                break
            } else {
                start = (start.first + bClip.getOriginDuration(true)) to (start.second)
            }
        }
        for (index in editVideoInfo.bClipList.size - 1 downTo 0) {
            if (editVideoInfo.bClipList[index].startTime != 0L || editVideoInfo.bClipList[index].endTime != 0L) {
                lastValidBClip = editVideoInfo.bClipList[index]
                break
            }
        }
        var end = 0L
        var counting = lastValidBClip == null
        // Sums clip durations from the first trimmed clip up to and including the last trimmed
        // clip, or all clips from zero if none is trimmed. The end is start plus this sum.
        run {
            editVideoInfo.bClipList.forEach {
                if (it.startTime != 0L || it.endTime != 0L) {
                    counting = true
                }
                if (counting) {
                    end += it.getDuration(true)
                }
                if (it == lastValidBClip) {
                    return@run
                }
            }
        }
        // With no trimmed clip, the first loop's sum is dropped, so the result is (0, sum of all
        // durations). If the clip in the example is the only trimmed one and has duration 500, the
        // result is (1200, 1700).
        val rangeStart = if (lastValidBClip == null) 0L else start.first
        start = (rangeStart) to (rangeStart + end)
        return start
    }
}
