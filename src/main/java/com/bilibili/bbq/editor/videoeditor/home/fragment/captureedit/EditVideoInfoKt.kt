/*
 * Extension helpers that turn an edit's clip list into a sequence list and put back each clip's
 * start and end times.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment.captureedit

import com.bilibili.bbq.editor.utils.toVideoSequenceList
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo

fun EditVideoInfo.toVideoSequenceList() =
    bClipList.toVideoSequenceList(1.0)


/**
 * Writes pair i into clip i, so info must hold at least as many entries as bClipList; any extra
 * entries are ignored.
 */
fun EditVideoInfo.restoreOriginalClippedInfo(info: List<Pair<Long, Long>>) {
    bClipList.forEachIndexed { index, bClip ->
        bClip.apply {
            startTime = info[index].first
            endTime = info[index].second
        }
    }
}
