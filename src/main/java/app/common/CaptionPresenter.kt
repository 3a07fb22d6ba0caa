/*
 * Manages text captions on an editing timeline for a control-panel fragment. It adds, replaces,
 * moves, scales, rotates, deletes and selects captions, and keeps the CaptionInfo stored under
 * "caption_info" on each caption in step with that caption's transform. The captions list mirrors
 * the timeline's captions. bringToFront, after an add, and findTopCaption, during hit selection,
 * both reorder it so the highest z-value comes first. Selection flows through the view's current
 * effect and its bindBean slot, whose index is a position in that list. Adds and scale or rotate
 * edits end by seeking to the current playback position.
 */
package app.common

import android.graphics.PointF
import android.text.TextUtils
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.BPointF
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.effect.bean.FxSlot
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment
import com.meicam.sdk.NvsTimelineCaption
import tv.danmaku.android.log.BLog
import app.common.EditorUtils as VideoUtil

class CaptionPresenter(uiView: ControlPanelFragment, private val editVideoInfo: EditVideoInfo, private val nvsStreamingVideo: NvsStreamingVideo) {

    /**
     * Caption font size and padding, derived from the timeline resolution by updateFontSizes; both
     * stay 0 if no timeline exists yet.
     */
    private var fontSize: Float = 0f
    private var captionPadding: Float = 0f
    /**
     * Increment added on top of the highest z-value, so a raised caption draws above all others.
     */
    private var zStep: Float = 0.1f
    private var view: ControlPanelFragment = uiView
    /**
     * Local copy of the timeline's captions, filled in timeline order by loadCaptions and later
     * re-sorted in place by z-value, so an index into it is only valid until the next sort.
     */
    private val captions: MutableList<NvsTimelineCaption> = mutableListOf()

    init {
        // Runs at construction so fontSize is set before the first addCaption.
        updateFontSizes()
    }

    /**
     * 重新加载字幕并选中第一个
     */
    fun updateCaptionSelection() {
        // The list is rebuilt first so captions[0] is the timeline's first caption, not a stale
        // entry.
        loadCaptions()
        if (captions.isNotEmpty()) {
            view.setCurrentFx(captions[0])
            view.refreshCaptionRect()
        }
    }

    /**
     * 获取所有字幕
     */
    private fun loadCaptions() {
        captions.clear()
        // Walks the timeline's linked captions from first to last, so the list matches timeline
        // order.
        var tempCaption: NvsTimelineCaption? = nvsStreamingVideo.editNvsTimeline.firstCaption
        while (tempCaption != null) {
            captions.add(tempCaption)
            tempCaption = nvsStreamingVideo.editNvsTimeline?.getNextCaption(tempCaption)
        }
    }

    fun updateFontSizes() {
        if (nvsStreamingVideo.nvsTimeline == null) {
            return
        }
        if (nvsStreamingVideo.nvsTimeline.videoRes != null) {
            val videoRes = nvsStreamingVideo.nvsTimeline.videoRes
            val vidWidth = videoRes.imageWidth
            val vidHeight = videoRes.imageHeight
            // The shorter side sets the font size, while padding uses the height in both branches.
            // For example, a 1080x1920 portrait video gives a fontSize of about 84 and a padding
            // of about 213.
            if (vidWidth > vidHeight) {
                fontSize = 0.07777777f * vidHeight.toFloat()
                captionPadding = 0.11111111f * vidHeight.toFloat()
            } else {
                fontSize = 0.07777777f * vidWidth.toFloat()
                captionPadding = 0.11111111f * vidHeight.toFloat()
            }
        }
    }

    fun tryAddCaption(text: String, captionInfo: CaptionInfo?) {
        var replaced: NvsTimelineCaption? = null
        // A stickerStatus of 1 means an existing caption is being edited, so the selected caption
        // is removed and re-added with the new text instead of duplicated.
        if (captionInfo != null && captionInfo.stickerStatus == 1 && view.getCurrentFx() is NvsTimelineCaption) {
            replaced = view.getCurrentFx() as NvsTimelineCaption
            removeCaption(replaced)
        }
        var nvxFx: NvsTimelineCaption? = addCaption(text, captionInfo)
        if (nvxFx != null) {
            view.setCurrentFx(nvxFx)
        }
        // If adding failed, the caption that was already selected is reselected instead, unless it was removed.
        if (view.getCurrentFx() != null && view.getCurrentFx() is NvsTimelineCaption && view.getCurrentFx() !== replaced) {
            nvxFx = view.getCurrentFx() as NvsTimelineCaption
            selectCaption(nvxFx)
            view.hideCaptionRect()
            view.refreshCaptionRect()
            BLog.e(tag, "tryAddCaption nvxFx=" + (view.getCurrentFx() as NvsTimelineCaption).zValue)
        }
        view.syncPlayState()
    }

    fun selectCaption(nvsTimelineCaption: NvsTimelineCaption?) {
        if (nvsTimelineCaption != null) {
            view.setCurrentFx(nvsTimelineCaption)
        }
        // Yields -1 when the caption is null or not in the list, which updateSelection treats as
        // "nothing selected".
        view.bindBean.index = captions.indexOf(nvsTimelineCaption)
        view.bindBean.weight = 2
    }

    /**
     * 添加字幕,同时初始化属性
     */
    fun addCaption(text: String, captionInfo: CaptionInfo?): NvsTimelineCaption? {
        var nvsTimelineCaption: NvsTimelineCaption? = null
        if (captionInfo != null && !TextUtils.isEmpty(text)) {
            // A newly added caption spans the whole timeline, from 0 to its duration. Otherwise
            // the caption keeps the in and out points stored in its info.
            if (captionInfo.isAdd) {
                captionInfo.inPoint = 0
                captionInfo.outPoint = captionInfo.inPoint + nvsStreamingVideo.nvsTimeline.duration
            }
            if (nvsStreamingVideo.nvsTimeline != null) {
                // The duration passed is outPoint minus inPoint, and the text has its line breaks
                // restored before it reaches the timeline.
                nvsTimelineCaption = nvsStreamingVideo.nvsTimeline.addCaption(LineBreakUtils.restoreLineBreaks(text),
                        captionInfo.inPoint, captionInfo.outPoint - captionInfo.inPoint, null)
            }
            if (nvsTimelineCaption != null) {
                val textColor = VideoUtil.intToNvsColor(captionInfo.fontColor)
                if (textColor != null) {
                    nvsTimelineCaption.setTextColor(textColor)
                }
                nvsTimelineCaption.setFontByFilePath(captionInfo.assetsPath)
                nvsTimelineCaption.setBold(false)
                nvsTimelineCaption.fontSize = fontSize
                nvsTimelineCaption.textAlignment = 1
                // The stored scale, rotation and translation are reapplied in that order, so a
                // replaced caption keeps its former placement.
                nvsTimelineCaption.scaleCaption(captionInfo.captionScale, PointF(captionInfo.anchorX, captionInfo.anchorY))
                nvsTimelineCaption.rotateCaption(captionInfo.rotation)
                if (captionInfo.pos != null)
                    nvsTimelineCaption.translateCaption(PointF(captionInfo.pos!!.x, captionInfo.pos!!.y))
                // 更新属性到 caption_info
                val info = getCaptionInfo(nvsTimelineCaption)
                info.id = System.currentTimeMillis()
                info.idFont = captionInfo.idFont
                info.txtMax = 70
                info.fontColor = captionInfo.fontColor
                info.stickerStatus = 1
                // Must be attached before bringToFront, which reads "caption_info" to record the
                // new z-value.
                nvsTimelineCaption.setAttachment("caption_info", info)
            }
            if (nvsTimelineCaption != null) {
                captions.add(nvsTimelineCaption)
                seekTo(nvsStreamingVideo.currentPosition)
                view.syncPlayState()
                // The caption is already in the list here, so the list is non-empty and the
                // caption gets a z-value above every other caption.
                bringToFront(nvsTimelineCaption, captions)
            }
        }
        return nvsTimelineCaption
    }

    private fun getCaptionInfo(caption: NvsTimelineCaption): CaptionInfo {
        return EditUtil.captionToInfo(caption, editVideoInfo.bClipList)
    }

    /**
     * Assumes the current effect, if any, is a caption. Both points are mapped to canonical
     * coordinates, and only their difference is applied, so each drag step moves the caption
     * relative to where it is.
     */
    fun moveCaption(prePointF: PointF, nowPointF: PointF) {
        view.findEffectAt(nowPointF)
        if (view.getCurrentFx() != null) {
            val oldPointLegacyWindow = view.getLiveWindow().mapViewToCanonical(prePointF)
            val curPointLegacyWindow = view.getLiveWindow().mapViewToCanonical(nowPointF)
            val dx = curPointLegacyWindow.x - oldPointLegacyWindow.x
            val dy = curPointLegacyWindow.y - oldPointLegacyWindow.y
            (view.getCurrentFx() as NvsTimelineCaption).translateCaption(PointF(dx, dy))
            val info = (view.getCurrentFx() as NvsTimelineCaption).getAttachment("caption_info") as CaptionInfo
            val pf = (view.getCurrentFx() as NvsTimelineCaption).captionTranslation
            if (pf != null) {
                val pos = BPointF(pf.x, pf.y)
                // The absolute translation, not the delta, is stored, so re-adding the caption
                // through addCaption restores this position.
                info.pos = pos
            }
            view.setPanelVisible(false)
            view.setDeleteViewVisible(true)
        }
    }

    fun applyCaptionEdit(): Boolean {
        if (view.getCurrentFx() != null && view.getCurrentFx() is NvsTimelineCaption) {
            // Reports the edit and hands the caption's info to the view, then clears the delete
            // affordance. It always returns true, whether or not a caption was selected.
            EventReporter.trackMaterialSingle(1)
            val nvsTimelineCaptionInfo = (view.getCurrentFx() as NvsTimelineCaption)
                    .getAttachment("caption_info") as CaptionInfo
            view.onCaptionChanged(nvsTimelineCaptionInfo)
            view.setDeleteViewVisible(false)
            view.setStickerDeleteSelected(false)
        }
        return true
    }

    fun scaleAndRotateCaption(scale: Float, anchor: PointF, rotation: Float) {
        val caption = view.getCurrentFx() as NvsTimelineCaption
        // The scale is computed from scaleX before scaleCaption runs, so the stored value is the
        // cumulative scale. For example, a scaleX of 1.5 and a gesture scale of 2 store 3.
        val captionScale = caption.scaleX.let { scale.times(it) }
        caption.scaleCaption(scale, view.getLiveWindow().mapViewToCanonical(anchor))
        // Kotlin's % keeps the sign of the dividend, so 370 becomes 10 and -370 becomes -10.
        val temRotation = rotation % 360
        try {
            caption.rotateCaption(temRotation)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        val info = caption.getAttachment("caption_info") as CaptionInfo
        info.captionScale = captionScale
        // The anchor, the rotation and the translation are read back from the caption after the
        // transform, so the info matches what is rendered.
        info.anchorX = caption.anchorPoint.x
        info.anchorY = caption.anchorPoint.y
        info.rotation = caption.rotationZ
        BLog.e(tag, "temRotation=" + info.rotation)
        val pf = caption.captionTranslation
        if (pf != null) {
            val pos = BPointF(pf.x, pf.y)
            info.pos = pos
        }
        seekTo(nvsStreamingVideo.currentPosition)
        // Flags this caption as having been scaled or rotated.
        caption.setAttachment("font_if_spin", true)
    }

    fun exitCaptionEditMode() {
        // A caption is deleted only if the user dropped it on the delete target. The panel and
        // delete view are reset either way.
        if (view.isStickerDeleteSelected()) {
            deleteSelectedCaption()
            EventReporter.trackMaterialDelete(0)
        }
        view.setPanelVisible(true)
        view.setDeleteViewVisible(false)
        view.setStickerDeleteSelected(false)
        view.reportEditMode(1)
    }

    fun deleteSelectedCaption() {
        val caption = removeCaption(view.getCurrentFx() as NvsTimelineCaption)
        // After a successful removal, selection falls to the first remaining caption in the list's
        // current order.
        if (caption != null && captions.isNotEmpty()) {
            view.setCurrentFx(captions[0])
        }
        view.hideCaptionRect()
    }

    fun removeCaption(nvsTimelineCaption: NvsTimelineCaption): NvsTimelineCaption? {
        // The caption is removed from the timeline whatever the state of the list. It is returned
        // only when the local list was non-empty, otherwise null.
        nvsStreamingVideo.removeCaption(nvsTimelineCaption)
        if (captions.size > 0) {
            captions.remove(nvsTimelineCaption)
            return nvsTimelineCaption
        }
        return null
    }


    private fun bringToFront(currentCaption: NvsTimelineCaption, captionList: MutableList<NvsTimelineCaption>) {
        // Sorts the list in place by z-value, highest first, then sets the current caption to the
        // top value plus zStep. It then moves the caption to index 0, adding it there even if the
        // list was empty.
        if (CollectionUtils.isNotEmpty(captionList)) {
            for (i in captionList.indices) {
                for (j in i + 1 until captionList.size) {
                    if (captionList[j].zValue > captionList[i].zValue) {
                        val temp = captionList[i]
                        captionList[i] = captionList[j]
                        captionList[j] = temp
                    }
                }
            }
            currentCaption.zValue = captionList[0].zValue + zStep
            val currentInfo = currentCaption.getAttachment("caption_info") as CaptionInfo
            currentInfo.zValue = currentCaption.zValue.toDouble()
        }
        captionList.remove(currentCaption)
        captionList.add(0, currentCaption)
    }

    /**
     * Counts the most captions that overlap anywhere in the timeline, plus one. For example, three
     * captions overlapping at one instant give 4, which returns 3, while two overlapping give 3,
     * which returns 1.
     */
    fun getTrackCount(): Int {
        if (nvsStreamingVideo.editNvsTimeline == null)
            return 0
        var nMaxCount = 0
        val duration = nvsStreamingVideo.editNvsTimeline.duration
        nMaxCount = countOverlaps(captions, null, 0, duration)
        ++nMaxCount
        if (nMaxCount > 3)
            return 3
        return 1
    }

    /**
     * 计算和当前item重叠的字幕数量
     */
    fun countOverlaps(mTimelineCaptionList: List<NvsTimelineCaption>, item: NvsTimelineCaption?, selectStart: Long, selectEnd: Long): Int {
        var max = 0
        for (other in mTimelineCaptionList) {
            val overlapStart = Math.max(selectStart, other.inPoint)
            val overlapEnd = Math.min(selectEnd, other.outPoint)
            if (overlapStart >= overlapEnd || overlapStart < selectStart || overlapStart > selectEnd || overlapEnd < selectStart || overlapEnd > selectEnd) {
                continue
            }
            val overlaps = countOverlapsDetails(mTimelineCaptionList, item, overlapStart)

            if (max < overlaps) {
                max = overlaps
            }
        }
        return max
    }

    private fun countOverlapsDetails(mTimelineCaptionList: List<NvsTimelineCaption>, item: NvsTimelineCaption?, start: Long): Int {
        var times = 0
        for (nvx in mTimelineCaptionList) {
            // The given item is always counted, whether or not it covers the instant.
            if (item != null && item == nvx) {
                times++
                continue
            }
            // Both ends are inclusive, so a caption ending exactly at start still counts.
            if (start >= nvx.inPoint && start <= nvx.outPoint) {
                times++
            }
        }
        return times
    }

    /**
     * A valid bindBean index selects its effect. Otherwise the slot is reset and
     * selectCaption(null) sets the index to -1, which hides the caption rect.
     */
    fun updateSelection() {
        val index = view.bindBean.index
        if (index >= 0 && index < captions.size) {
            selectCaption(view.bindBean.fx as NvsTimelineCaption)
        } else {
            view.bindBean = FxSlot()
            selectCaption(null)
        }
        view.updateCaptionRect((view.bindBean.index != -1))
    }

    /**
     * Sorts the given list in place, highest z-value first, and returns the head, or null if the
     * list is empty.
     */
    private fun findTopCaption(captions: ArrayList<NvsTimelineCaption>): NvsTimelineCaption? {
        if (CollectionUtils.isNotEmpty(captions)) {
            for (i in captions.indices) {
                for (j in i + 1 until captions.size) {
                    if (captions[j].zValue > captions[i].zValue) {
                        val temp = captions[i]
                        captions[i] = captions[j]
                        captions[j] = temp
                    }
                }
            }
            return captions[0]
        }
        return null
    }

    fun selectCaptionAt(pointF: PointF): FxSlot? {
        // The hit candidates are the captions under the point that are also active at the
        // playhead.
        var caption = findTopCaption(filterVisibleCaptions(getCaptionsAt(pointF)))
        // This sorts the shared captions list itself by z-value, which changes the indexes that
        // bindBean and deleteSelectedCaption rely on.
        val top = findTopCaption(captions as ArrayList<NvsTimelineCaption>)
        if (top != null && caption != null) {
            // The hit caption is raised above the current top, and the new z-value is mirrored
            // into its info. The list is not re-sorted, so slot.index is the hit caption's
            // position after the earlier sort.
            caption?.zValue = (top.zValue + zStep)
            (caption?.getAttachment("caption_info") as CaptionInfo)?.zValue = (caption?.zValue!!.toDouble())
        }
        if (caption != null) {
            val slot = FxSlot()
            slot.index = captions.indexOf(caption)
            slot.weight = 2
            slot.fx = (caption)
            return slot
        }
        return null
    }

    /**
     * 从多个字幕重叠点中找到当前点下方的字幕
     */
    fun getCaptionsAt(pointF: PointF): ArrayList<NvsTimelineCaption> {
        val result = ArrayList<NvsTimelineCaption>()
        // Walks from the last caption back to the first, so the hits come out in reverse timeline
        // order.
        var caption = nvsStreamingVideo.editNvsTimeline.lastCaption
        while (caption != null) {
            if (CaptionHitTest.containsPoint(caption, pointF)) {
                result.add(caption)
            }
            caption = nvsStreamingVideo.editNvsTimeline.getPrevCaption(caption)
        }
        return result
    }

    fun filterVisibleCaptions(currentAreaCaptionList: List<NvsTimelineCaption>): ArrayList<NvsTimelineCaption> {
        //The CaptionInfo of the points currently set of covered
        val currentCaptionList = ArrayList<NvsTimelineCaption>()
        //The current play time on the CaptionInfo
        val currentPositionCaptionList = nvsStreamingVideo.nvsTimeline.getCaptionsByTimelinePosition(nvsStreamingVideo.currentPosition)
        for (nvsTimelineCaption in currentAreaCaptionList) {
            if (currentPositionCaptionList.contains(nvsTimelineCaption)) {
                currentCaptionList.add(nvsTimelineCaption)
            }
        }
        return currentCaptionList
    }

    /**
     * Returns null when there is no editing timeline. Otherwise each caption's info is duplicated,
     * so callers can change the returned list without touching the attachments.
     */
    fun getCaptionInfoList(): List<CaptionInfo>? {
        if (nvsStreamingVideo.editNvsTimeline == null) {
            return null
        }
        val infoList = ArrayList<CaptionInfo>()
        var caption: NvsTimelineCaption? = nvsStreamingVideo.editNvsTimeline.firstCaption
        while (caption != null) {
            val info = getCaptionInfo(caption)
            var clone: CaptionInfo? = null
            if (info != null) {
                clone = CaptionInfo.duplicate(info)
            }
            clone?.let { infoList.add(clone) }
            caption = nvsStreamingVideo.editNvsTimeline.getNextCaption(caption)
        }
        return infoList
    }

    fun seekTo(position: Long) {
        nvsStreamingVideo!!.seekToTimestamp(position)
    }

    /**
     * Log tag used by the error-level debug logs above.
     */
    private var tag = "VideoCaptionPresenter"

}
