/*
 * Keeps a list of sticker clip records in step with the animated stickers on the editing timeline,
 * and turns touch gestures on the caption rectangle into sticker moves. Each timeline sticker
 * carries its clip record as the "key_sticker_object" attachment, and that link is how stickers
 * and records are matched in both directions. The selection lives in three places that are updated
 * together: selectedClip, the fragment's current fx, and bindBean.index. applySticker adds a
 * sticker or replaces one, raises it to the top layer and selects it. The drag, scale and rotate
 * callbacks change the current fx and copy its resulting transform back into selectedClip, and
 * onFinish deletes the sticker when the gesture ends over the delete target.
 */
package app.common

import android.graphics.PointF
import com.bilibili.bbq.editor.ms.nvsstreaming.EditNvsTimeline
import com.bilibili.bbq.editor.ms.nvsstreaming.NvsStreamingVideo
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo
import com.bilibili.bbq.editor.videoeditor.effect.bean.FxSlot
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment
import com.bilibili.bbq.editor.videoeditor.home.weiget.CaptionRect
import com.bilibili.bbq.editor.videoeditor.basebiz.sticker.EditFxStickerClip
import com.bilibili.bbq.editor.videoeditor.sticker.bean.EditStickerItem
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerBinder
import com.bilibili.bbq.editor.videoeditor.sticker.loader.StickerLoader
import com.meicam.sdk.NvsTimelineAnimatedSticker
import com.meicam.sdk.NvsTimelineCaption
import tv.danmaku.android.log.BLog

/**
 * 贴纸的添加、选中、拖动、缩放旋转与删除
 */
class VideoStickerPresenter(
    private var uiView: ControlPanelFragment,
    private val editVideoInfo: EditVideoInfo,
    private val nvsStreamingVideo: NvsStreamingVideo) :
    CaptionRect.CaptionTouchListener {

    /**
     * Gesture callbacks write the translation, scale and rotation into this record, and onDrag and
     * onTouchUp reset it from the current fx's attachment.
     */
    private var selectedClip: EditFxStickerClip? = null
    /**
     * A clip's position in this list is the value stored in bindBean.index, and
     * setCanEditStickerClipList receives this same list object.
     */
    private var clips: MutableList<EditFxStickerClip>? = ArrayList()
    /**
     * This step is added to the highest z value so that a new sticker draws above the others. For
     * example, a top value of 0.2 gives 0.3.
     */
    private var zStep = 0.1f

    /**
     * placeSticker keeps this list ordered with the highest z value first.
     */
    private val stickers = ArrayList<NvsTimelineAnimatedSticker>()
    private val TAG = "VideoStickerPresenter"

    fun selectFirst() {
        // This refills stickers from the timeline and appends to clips each non-preset record
        // found there.
        loadStickersFromTimeline()
        if (!clips.isNullOrEmpty()) {
            // Selects only when both lists have entries: the first clip and its own sticker.
            if (stickers.isNotEmpty()) {
                selectedClip = clips!![0]
                uiView.setCurrentFx(stickerOf(selectedClip))
                uiView.updateCaptionRect(true)
            }
        }
    }

    fun applySticker(item: EditStickerItem) {
        uiView.setCurrentFx(null)
        var isClipEdit: Boolean
        var clip: EditFxStickerClip?
        val fx = uiView.getCurrentFx()
        // If the current sticker carries a record, the user is replacing that sticker: the record
        // is reused and only its effect and type change. Otherwise a new record is made, starting
        // at scale 0.4.
        if (fx is NvsTimelineAnimatedSticker && fx.getAttachment("key_sticker_object") != null) {
            isClipEdit = true
            clip = fx.getAttachment("key_sticker_object") as EditFxStickerClip
            clip.setEditFxSticker(item.editFxSticker)
            clip.setStickerType(item.stickerType)
        } else {
            isClipEdit = false
            clip = EditFxStickerClip(item)
            clip.scaleFactor = 0.4f
        }


        var startTime: Long = 0
        var duration = nvsStreamingVideo.getNvsTimeline().duration
        // The clip is fitted between start 0 and the full timeline duration.
        StickerLoader.fitToTimeline(clip, editVideoInfo.bClipList, startTime, duration)

        BLog.e(TAG, "do apply Sticker time trim in: " + clip.getSpeedTimeTrimIn() + " duration: " + clip.getDuration())

        var nvsTimelineAnimatedSticker: NvsTimelineAnimatedSticker? = null

        // Only type 1 adds a timeline sticker. For any other type nvsTimelineAnimatedSticker stays
        // null, so only the final rect update below runs.
        if (item.stickerType == 1) {

            val timeline: EditNvsTimeline? = nvsStreamingVideo.getEditNvsTimeline()
            if (timeline != null) {
                nvsTimelineAnimatedSticker = timeline.addAnimatedSticker(clip.getSpeedTimeTrimIn(), clip.getDuration(), item.editFxSticker?.fxId)
            }

        }

        if (nvsTimelineAnimatedSticker is NvsTimelineAnimatedSticker) {
            // For a reused record, its saved rotation, scale and translation are copied onto the
            // new sticker. getTranslationPointF must not be null here, or !! throws.
            if (isClipEdit) {  // 还是编辑原来的贴纸
                nvsTimelineAnimatedSticker.setRotationZ(clip.getRotationZ())
                nvsTimelineAnimatedSticker.setScale(clip.getScaleFactor())
                val pointF = PointF()
                pointF.x = (clip.getTranslationPointF()!!.x)
                pointF.y = (clip.getTranslationPointF()!!.y)
                nvsTimelineAnimatedSticker.setTranslation(pointF)
            } else {
                // A new record gets its transform from StickerBinder.bind instead.
                StickerBinder.bind(nvsTimelineAnimatedSticker, clip, 0)
            }
        }

        if (nvsTimelineAnimatedSticker != null) {
            BLog.e(TAG, "add sticker add new success: " + nvsTimelineAnimatedSticker)
            uiView.setCurrentFx(nvsTimelineAnimatedSticker)
            // addClip must run before selectClip, because selectClip uses indexOf; otherwise
            // bindBean.index would be -1.
            addClip(clip)
            selectClip(clip)


            // The attachment must be set before placeSticker, which reads it back to store the new
            // z value on the clip.
            nvsTimelineAnimatedSticker.setAttachment("key_sticker_object", clip)
            placeSticker(nvsTimelineAnimatedSticker,stickers)
            for(sticker in stickers){
                BLog.e(TAG,"nvsTimelineAnimatedSticker zvalue="+sticker.getZValue())
            }

            editVideoInfo.setCanEditStickerClipList(clips)
            // The video is marked as edited only when clips holds at least one record.
            if (clips != null) {
                if (clips!!.size > 0) {
                    editVideoInfo.setIsEdited(true)
                }
            }

        }

        BLog.e(TAG,"tryAddSticker nvxFx="+nvsTimelineAnimatedSticker?.getZValue())
        uiView.updateCaptionRect(true)
    }

    // 把新贴纸放到最上层：按 z 值从大到小排序后取最大值加上步长
    private fun placeSticker(sticker: NvsTimelineAnimatedSticker, list: MutableList<NvsTimelineAnimatedSticker>) {
        // The nested swaps put the largest z value at index 0. For example, z values 0.1, 0.3 and
        // 0.2 leave 0.3 first, so the new sticker gets 0.4. When the list is empty, the sticker's
        // z value is left as it is.
        if (CollectionUtils.isNotEmpty(list)) {
            for (i in list.indices){
                for (j in i + 1 until list.size){
                    if(list[j].getZValue()>list[i].getZValue()){
                        val temp = list[i]
                        list[i] = list[j]
                        list[j] = temp
                    }
                }
            }
            sticker.zValue = list[0].getZValue() + zStep
            val tag = sticker.getAttachment("key_sticker_object") as EditFxStickerClip
            tag.zValue = sticker.getZValue()
        }

        // The remove prevents the sticker from being listed twice. Since its z value is now the
        // highest, putting it at the head keeps the list ordered.
        list.remove(sticker)
        list.add(0, sticker)
    }


    private fun addClip(clip: EditFxStickerClip ) {
        clips?.add(clip)
    }

    private fun loadStickersFromTimeline() {

        stickers.clear()

        // With no timeline, stickers stays empty and clips is not changed.
        var timeline = nvsStreamingVideo.getEditNvsTimeline() ?: return
        var sticker = timeline.getFirstAnimatedSticker()
        while (sticker != null) {
            stickers.add(sticker)

            if (clips != null) {
                // Every timeline sticker must carry a record here, or the non-null cast throws.
                // Preset records stay out of clips, but their stickers remain in stickers.
                val clip = sticker.getAttachment("key_sticker_object") as EditFxStickerClip
                if (!clip.isPreset()) {
                    clips?.add(clip)
                }
            }
            sticker = timeline.getNextAnimatedSticker(sticker)
        }

    }


    override fun onDown(x: Float, y: Float) {
        BLog.e(TAG,"onDownBefore")
    }

    override fun onDrag(prePointF: PointF, nowPointF: PointF) {

        // The record is read again from the current fx on every drag step. The cast requires a
        // current sticker.
        selectedClip = (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).getAttachment("key_sticker_object") as EditFxStickerClip?

        val convertPrePointF = uiView.mapToCanonical(prePointF)
        val convertPointF = uiView.mapToCanonical(nowPointF)
        BLog.e(TAG,"onDrag,视图坐标nowPointF=$nowPointF")
        BLog.e(TAG,"onDrag,美摄坐标nowPointF=$convertPointF")

        if (convertPrePointF != null && convertPointF != null) {
            // This is the step between the previous and current touch points in canonical
            // coordinates. For example, (10,20) to (15,18) gives (5,-2).
            val newPointF = PointF(convertPointF.x - convertPrePointF.x, convertPointF.y - convertPrePointF.y)
            //更新一下贴纸的坐标信息
            (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).translateAnimatedSticker(newPointF)

            // The record saves the sticker's translation after the move, so a later applySticker
            // can restore it.
            val translation: PointF? = (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).getTranslation()
            if (translation != null) {
                BLog.e(TAG,"pointF=" + translation.toString())
                selectedClip?.setTranslation(translation.x, translation.y)

            }

            // This uses the view-space point, not the canonical one.
            uiView.findEffectAt(nowPointF)

            // While dragging, the panel is hidden and the delete target is shown. onFinish
            // reverses both.
            uiView.setPanelVisible(false)
            uiView.setDeleteViewVisible(true)

        }
    }


    override fun onRelease() {

        BLog.e(TAG,"onDel")
    }

    override fun onTouchUp(pressed: Boolean, x: Float, y: Float): Boolean {
        BLog.e(TAG,"onTouchDown")

        EventReporter.trackMaterialSingle(0)

        // Touch up only refreshes the selected record and reports false.
        selectedClip = (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).getAttachment("key_sticker_object") as EditFxStickerClip?

        uiView.onEmptyFlag(true)
        return false
    }

    override fun onScaleRotate(scale: Float, anchor: PointF, rotation: Float) {
        BLog.e(TAG,"onScaleAndRotate")
        // Nothing changes until a record is selected. The anchor is mapped to canonical
        // coordinates, as the drag points are.
        if (selectedClip == null) return

        val canonicalAnchor = uiView.mapToCanonical(anchor)

        (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).scaleAnimatedSticker(scale, canonicalAnchor)
        // Only the rotation is inside the try. Afterwards the record takes the scale and rotation
        // read back from the sticker, not the values passed in.
        try {
            (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).rotateAnimatedSticker(rotation)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        if (selectedClip != null) {
            selectedClip!!.scaleFactor = (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).scale
        }
        if (selectedClip != null) {
            selectedClip!!.setRotationZ((uiView.getCurrentFx() as NvsTimelineAnimatedSticker).getRotationZ())
        }
    }


    override fun onRotate(value: Float) {

        BLog.e(TAG,"onRotate")
        if (selectedClip == null) return
        try {
            (uiView.getCurrentFx() as NvsTimelineAnimatedSticker).rotateAnimatedSticker(value)
            if (selectedClip != null) {
                selectedClip!!.setRotationZ((uiView.getCurrentFx() as NvsTimelineAnimatedSticker).getRotationZ())
            }
        } catch (e: NullPointerException) {
        }
    }

    fun syncSelection() {
        // An index inside the range of clips selects that record and shows its sticker. Otherwise
        // the slot is replaced and the selection is cleared. selectClip(null) sets the index to
        // -1, because clips holds no nulls, so the rect update receives false.
        if (uiView.bindBean.index >= 0 && uiView.bindBean.index < clips!!.size) {
            selectClip(clips?.get(uiView.bindBean.index))
            showSticker(stickerOf(selectedClip))
            uiView.updateCaptionRect(uiView.bindBean.index != -1)
        } else {
            uiView.bindBean = FxSlot()
            selectClip(null)
            showSticker(null)
            uiView.updateCaptionRect(uiView.bindBean.index != -1)
        }
    }


    private fun stickerAt(index: Int): NvsTimelineAnimatedSticker? {
        return nvsStreamingVideo.getEditNvsTimeline()!!.getAnimatedStickerAt(index)
    }

    /**
     * Matching is by reference (!==) on the attachment. The result is null when there is no
     * timeline or no sticker carries the clip.
     */
    private fun stickerOf(clip: EditFxStickerClip?): NvsTimelineAnimatedSticker? {
        val timeline = nvsStreamingVideo.getEditNvsTimeline() ?: return null
        var sticker = timeline.getFirstAnimatedSticker()
        while (sticker != null && sticker.getAttachment("key_sticker_object") !== clip) {
            sticker = timeline.getNextAnimatedSticker(sticker)
        }
        return sticker
    }


    private fun showSticker(fx: NvsTimelineAnimatedSticker?) {
        uiView.setCurrentFx(fx)
    }

    private fun selectClip(clip: EditFxStickerClip?) {
        selectedClip = clip
        // The index is -1 for a clip that is not in clips. The weight is always set to 1.
        uiView.bindBean.index = clips!!.indexOf(clip)
        uiView.bindBean.weight = 1
    }

    override fun onFinish() {

        BLog.e(TAG,"onTouchUpCancel")
        // With no selection, the panel and delete-view reset below is skipped as well.
        if (selectedClip == null) {
            return
        }
        // Releasing over the delete target removes the selection before the panel is shown again.
        if (uiView.isStickerDeleteSelected()) {
            removeSelected()
            EventReporter.trackMaterialDelete(0)
        }

        uiView.setPanelVisible(true)
        uiView.setDeleteViewVisible(false)
        uiView.setStickerDeleteSelected(false)
        uiView.reportEditMode(0)

    }

    fun removeSelected() {
        if (clips != null) {
            if (selectedClip != null) {
                // The list and timeline removals below use the current fx, not selectedClip, so
                // both must refer to the same sticker.
                clips!!.remove(selectedClip)
            }
        }
        stickers.remove(uiView.getCurrentFx() as NvsTimelineAnimatedSticker)
        val timeline: EditNvsTimeline? = nvsStreamingVideo.getEditNvsTimeline()
        if (timeline != null) {
            timeline.removeAnimatedSticker(uiView.getCurrentFx() as NvsTimelineAnimatedSticker?)
        }
        if (clips != null && clips!!.size > 0) {
            // After a removal, the last clip and its sticker become the selection.
            selectedClip = clips!!.get(clips!!.size - 1)
            uiView.setCurrentFx(stickerOf(selectedClip))
        } else {
            selectedClip = null
            uiView.setCurrentFx(null)
        }
        // The sticker info is saved whether or not anything was removed.
        uiView.saveStickerInfo()
    }

    /**
     * The caller gets the live list itself, so changes it makes affect this presenter.
     */
    fun getClips(): MutableList<EditFxStickerClip>? {
        return clips
    }

    fun getStickers(): MutableList<NvsTimelineAnimatedSticker>? {
        return stickers
    }

    /**
     * 获取当前添加的贴纸上限
     */
    fun getStickerLimit(): Int {
        val timeline = nvsStreamingVideo.getEditNvsTimeline() ?: return 0
        val timelineDuration = timeline.getDuration()
        // The count is the number of clips plus 1. Above 3 the limit is 3; otherwise it is 1. For
        // example, 3 clips give a count of 4 and a limit of 3, while 2 clips give 3 and a limit of
        // 1. With no timeline the limit is 0.
        val count = countClips(clips!!, null, 0, timelineDuration) + 1
        if (count > 3) {
            return 3
        }
        return 1
    }

    /**
     * 统计列表中所有片段的个数
     */
    fun countClips(editFxStickerClipList: List<EditFxStickerClip>,
                   caption: NvsTimelineCaption?,
                   start: Long,
                   end: Long): Int {
        var count = 0
        // An empty list gives 0. Otherwise each entry adds one, so the result equals the list
        // size, whatever caption, start and end are passed.
        if (CollectionUtils.isEmpty(editFxStickerClipList)) {
            return count
        }
        for (clip in editFxStickerClipList) {
            count++
        }
        return count
    }

    override fun onInsideTap() {

    }

}
