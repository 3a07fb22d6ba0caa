/*
 * Converts editor clips between source-file time and the speed-scaled timeline. BClip lists become
 * ClipItem lists laid end to end, and ClipItem lists become thumbnail descriptors. A selected
 * timeline range is mapped by toClipTime to an EditorSequence of clip labels with speed-scaled
 * offsets, which adjustMultiClipInfo multiplies by playRate to rewrite the BClips' startTime and
 * endTime. Other helpers zero out unselected clips, restore original bounds, change per-clip or
 * global speed and recompute in and out points, all by changing the passed objects in place.
 */
package com.bilibili.bbq.editor.utils

import com.bilibili.bbq.editor.clip.widget.ClipItem
import com.bilibili.bbq.editor.clip.widget.EditorSequence
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip
import com.meicam.sdk.NvsMultiThumbnailSequenceView
import kotlin.math.max
import kotlin.math.min

/**
 * Integer division truncates: 2,500,000 gives 2, and any value under 1,000,000 gives 0.
 */
fun Long.microsToSeconds(): Long {
    return this / 1000000L
}


/**
 * Copies each item's fields into a new descriptor in the same order, so descriptor i matches item
 * i; an empty list yields an empty list.
 */
fun ArrayList<ClipItem>.toSequenceDescList(): ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc> {
    val seqList =  ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
    for (clipItem in this) {
        val newDesc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
        newDesc.mediaFilePath = clipItem.mediaFilePath
        newDesc.inPoint = clipItem.inPoint
        newDesc.outPoint = clipItem.outPoint
        newDesc.trimIn = clipItem.trimIn
        newDesc.trimOut = clipItem.trimOut
        newDesc.stillImageHint = clipItem.stillImageHint
        newDesc.thumbnailAspectRatio = clipItem.thumbnailAspectRatio
        newDesc.onlyDecodeKeyFrame = clipItem.onlyDecodeKeyFrame
        seqList.add(newDesc)
    }

    return seqList
}


/**
 * 将根据模板切割的clip根据是否切留声分为前后两个clip
 */
fun BClip.splitForThemeMode() :List<BClip> {
    var clipList: MutableList<BClip> = ArrayList()
    // A split happens only when duration exceeds 1,000,000 + 3,500,000 = 4,500,000.
    val audioDuration = (3.5 * 1e6).toLong()
    if (duration > 1e6.toLong() + audioDuration) {
        val newClip = this.cloneNewId()

        // The clone covers the last 3,500,000 of the source range; e.g. startTime 0 and endTime
        // 10,000,000 become this 0..6,500,000 (isMute unchanged) and the clone
        // 6,500,000..10,000,000 (muted).
        newClip.startTime = this.endTime - audioDuration
        newClip.endTime = this.endTime
        newClip.isMute = true //后半部分为静音
        newClip.bVideo.duration = audioDuration
        this.bVideo.duration = this.bVideo.duration - audioDuration
        // endTime is shortened only after the clone has read it, so the clone's range starts where
        // this clip's new range ends.
        this.endTime = this.endTime - audioDuration
        clipList.add(this)
        clipList.add(newClip)
    } else {
        this.isMute = true
        clipList.add(this)
    }
    return clipList
}


/**
 * 封装时间转换
 */
fun List<BClip>.toVideoSequenceList(globalSpeed: Double): ArrayList<ClipItem> {
    val list = arrayListOf<ClipItem>()
    this.forEach { bClip ->
        val clipItem = ClipItem()
        clipItem.label = bClip.id
        // Per-clip speed is relative to the global speed; e.g. playRate 2 with globalSpeed 2 gives
        // speed 1.
        clipItem.setSpeed(bClip.playRate / globalSpeed)

        clipItem.mediaFilePath = bClip.videoPath
        clipItem.trimIn = bClip.startTime
        clipItem.trimOut = bClip.endTime
        // inPoint is the summed speed-scaled duration of the items already added; e.g. a first
        // clip trimmed 0..4,000,000 at effective speed 2 ends at 2,000,000, where the second
        // starts.
        clipItem.inPoint = list.duration()
        clipItem.outPoint = clipItem.inPoint + clipItem.duration()
        clipItem.stillImageHint = false
        clipItem.onlyDecodeKeyFrame = true
        list.add(clipItem)


    }
    return list
}


/**
 * 根据当前的片段的id找到在allBclip list里的index
 * @return 找不到返回-1
 */
fun List<BClip>.findClipIndex(id: String): Int {
    // Returns the first match through a non-local return from the inline forEachIndexed; later
    // duplicates are ignored.
    var index = -1
    this.forEachIndexed { i, bClip ->
        if (id == bClip.id) {
            index = i
            return index
        }
    }
    return index
}


fun List<BClip>.restoreFromStageClip(
    clips: List<Pair<Long, Long>>,
    clipIndex: Int,
    startTime: Long,
    endTime: Long,
    speedRate: Double
) {
    // Does nothing unless clips holds one saved (start, end) pair per BClip and clipIndex is a
    // valid index.
    if (this.size == clips.size) {
        if (clipIndex >= 0 && clipIndex <= this.size - 1) {
            this.forEachIndexed { index, bClip ->
                if (index == clipIndex) {
                    // 选中的片段：按播放速率换算回源文件时间，并限制在原始范围内
                    bClip.startTime = max(bClip.originalStartTime, (startTime * bClip.playRate).toLong())
                    bClip.endTime = min(bClip.originalEndTime, (endTime * bClip.playRate).toLong())
                    // playRate changes only after the times are converted, so the conversion uses
                    // the old rate; e.g. rate 2 and speedRate 1.5 give 3.
                    bClip.playRate = (bClip.playRate.toDouble() * speedRate).toFloat()
                }else{
                    // Unselected clips get their saved source range back from the pair at the same
                    // index.
                    bClip.startTime = clips[index].first
                    bClip.endTime = clips[index].second
                }
            }
        }
    }
}

fun List<BClip>.adjustMultiClipInfo(
    info: EditorSequence
) {
    // Both ends of the range name clips by id; if either is not found, nothing is changed.
    val startClipIndex = this.findClipIndex(info.inPair.first)
    val endClipIndex = this.findClipIndex(info.outPair.first)


    if (startClipIndex >= 0 && endClipIndex >= 0) {
        this.forEachIndexed { index, bClip ->
            if (index < startClipIndex) {
                // Clips before and after the range get an empty 0..0 range; clips strictly between
                // the two ends keep their times.
                bClip.startTime = 0
                bClip.endTime = 0
            } else if (index > endClipIndex) {
                bClip.startTime = 0
                bClip.endTime = 0
            } else {
                // Offsets are speed-scaled, so multiplying by playRate gives source time; e.g.
                // 3,000,000 at playRate 2 becomes 6,000,000.
                if (index == startClipIndex) {
                    bClip.startTime = (info.inPair.second * bClip.playRate).toLong()
                    bClip.endTime = (info.inPair.third * bClip.playRate).toLong()
                }
                // Runs after the start branch, so when both ends name one clip the outPair values
                // are the ones kept.
                if (index == endClipIndex) {
                    bClip.startTime = (info.outPair.second * bClip.playRate).toLong()
                    bClip.endTime = (info.outPair.third * bClip.playRate).toLong()
                }
            }

        }
    }

}

fun List<BClip>.toSingleClipMode(currentClipIndex: Int) {
    // On an empty list 0..-1 is empty, so the call is a no-op, as for any out-of-range index.
    if (currentClipIndex in 0..this.size - 1) {
        this.forEachIndexed { index, bClip ->
            if (index == currentClipIndex) {
                bClip.startTime = bClip.originalStartTime
                bClip.endTime = bClip.originalEndTime
            } else {
                bClip.startTime = 0
                bClip.endTime = 0
            }
        }
    }
}

fun List<BClip>.setGlobalSpeed(currentGlobalSpeed: Double, speedRate: Double) {
    // Each playRate is multiplied by currentGlobalSpeed / speedRate; e.g. rate 1 with current 1
    // and new 2 becomes 0.5.
    this.forEach { bClip ->
        bClip.playRate = (bClip.playRate * currentGlobalSpeed / speedRate).toFloat()
    }
}


fun List<BClip>.setSpecifiedSpeed(currentClipIndex: Int, speedRate: Double) {
    if (currentClipIndex in 0..this.size - 1) {
        this.forEachIndexed { index, bClip ->
            if (index == currentClipIndex) {
                bClip.playRate = speedRate.toFloat()
            }
        }
    }
}


fun List<BClip>.duration(): Long {
    var duration = 0L
    this.forEach { bClip -> duration += bClip.duration

    }
    return duration
}

// 获取item按速度换算后的时长
fun ClipItem.duration(): Long {
    // Trim length divided by effective speed, truncated toward zero; e.g. 1,000,000 at speed 3
    // gives 333,333.
    return ((trimOut - trimIn) * 1.0 / getEffectiveSpeed()).toLong()
}


fun ArrayList<ClipItem>.duration(): Long {
    var duration = 0L
    this.forEach { clipItem -> duration += clipItem.duration() }
    return duration
}

/**
 * 起止时间落在同一个片段内时，起点和终点都取该片段
 */
private fun forwardClipTime(
    videoSeq: java.util.ArrayList<ClipItem>,
    startTime: Long,
    endTime: Long
): EditorSequence {
    var startSequence: Triple<String, Long, Long>? = null

    var duration = 0L
    for (i in videoSeq.indices) {
        // 根据两个片段的trim算出的总时长，而不是两段片段的时间轴的偏移时间
        duration += videoSeq[i].duration()

        // Skips clips whose running end is at or before startTime, so a start exactly on a
        // boundary belongs to the next clip.
        if (duration <= startTime) {
            continue
        }
        // Start is startTime minus the clip's timeline start plus trimIn/speed; end is
        // trimOut/speed minus how far the clip runs past endTime. E.g. clips of 4,000,000 and
        // 6,000,000 (second trimmed 2,000,000..8,000,000, speed 1) with range 5,000,000..7,000,000
        // give (second, 3,000,000, 5,000,000).
        startSequence = Triple(
            videoSeq[i].label,
            startTime - (duration - videoSeq[i].duration()) + (videoSeq[i].trimIn.toDouble() / videoSeq[i].getEffectiveSpeed()).toLong(),
            (videoSeq[i].trimOut.toDouble() / videoSeq[i].getEffectiveSpeed()).toLong() - (duration - endTime)
        )
        break
    }

    // If startTime is at or past the total duration, no clip is found and !! throws
    // NullPointerException.
    return EditorSequence(
        startSequence!!,
        startSequence!!
    )
}

/**
 * 保留startTime - endtime 之间的(多段clip)
 */
private fun rangeClipTime(
    videoSeq: java.util.ArrayList<ClipItem>,
    startTime: Long,
    endTime: Long
): EditorSequence {

    var startSequence: Triple<String, Long, Long>? = null
    var endSequence: Triple<String, Long, Long>? = null

    var duration: Long = 0L
    for (i in videoSeq.indices) {
        duration += videoSeq[i].duration()

        // The start clip keeps everything from the start offset to its trimOut/speed.
        if (duration <= startTime) {
            continue
        }
        // 裁剪开始点
        startSequence = Triple(
            videoSeq[i].label,
            startTime - (duration - videoSeq[i].duration()) + (videoSeq[i].trimIn.toDouble() / videoSeq[i].getEffectiveSpeed()).toLong(),
            (videoSeq[i].trimOut.toDouble() / videoSeq[i].getEffectiveSpeed()).toLong()
        )
        break
    }

    // With the clips above and range 1,000,000..7,000,000, the result is (first, 1,000,000,
    // 4,000,000) to (second, 2,000,000, 5,000,000).
    duration = 0L
    for (i in videoSeq.indices) {
        // 根据两个片段的trim算出的总时长，而不是两段片段的时间轴的偏移时间
        duration += videoSeq[i].duration()
        // Here < makes an end exactly on a boundary stay in the earlier clip, unlike the start
        // search.
        if (duration < endTime) continue
        // 裁剪结束点
        endSequence = Triple(
            videoSeq[i].label,
            (videoSeq[i].trimIn.toDouble() / videoSeq[i].getEffectiveSpeed()).toLong(),
            (videoSeq[i].trimOut.toDouble() / videoSeq[i].getEffectiveSpeed()).toLong() - (duration - endTime)
        )
        break
    }

    // Either !! throws NullPointerException if its search found no clip, e.g. on an empty list.
    return EditorSequence(
        startSequence!!,
        endSequence!!
    )

}

fun ArrayList<ClipItem>.toClipTime(startTime: Long, endTime: Long): EditorSequence {


    // The range is clamped to 0..total duration before a mode is chosen.
    val startPosition = max(0L, startTime)
    val endPosition = min(endTime, this.duration())

    var difDuration = 0L
    var isForward = false

    for (i in this.indices) {

        difDuration += this[i].duration()
        // 起止时间跨过了片段边界
        if (startPosition + 1 <= difDuration && endPosition > difDuration) {
            // start < this clip's end < end: the range crosses a boundary; e.g. clip ends
            // 4,000,000 and 10,000,000 with range 1,000,000..7,000,000 stop here at the first
            // clip.
            break
        }

        // 起止时间都落在当前片段内
        if (difDuration >= startPosition && difDuration >= endPosition) {
            // Both ends lie at or before this clip's end, so one clip holds the range; range
            // 5,000,000..7,000,000 reaches here at the second clip.
            isForward = true
            break
        }
    }

    // If neither case matched, as on an empty list, the multi-clip path is taken.
    return if (isForward) {
        forwardClipTime(this, startPosition, endPosition)
    } else {
        rangeClipTime(this, startPosition, endPosition)
    }
}

// 更新全局速度
fun ArrayList<ClipItem>.updateGlobalSpeed(speedRate: Double) {
    var currentTime = 0L
    // Assigns rate on every item and lays all items end to end from 0, with duration() read after
    // the new rate is set.
    this.forEach {
        it.rate = speedRate
        it.inPoint = currentTime
        it.outPoint = it.inPoint + it.duration()
        currentTime += it.duration()
    }
}


// 更新指定片段速度
fun ArrayList<ClipItem>.updateSpecifiedSpeed(clipIndex: Int, speedRate: Double) {
    var currentTime = 0L
    // Only the matching item's speed changes, but every item is laid out again because later
    // inPoints shift; an out-of-range index only recomputes positions.
    this.forEachIndexed { index, it ->
        if (clipIndex == index) {
            it.setSpeed(speedRate)
        }
        it.inPoint = currentTime
        it.outPoint = it.inPoint + it.duration()
        currentTime += it.duration()
    }
}
