/*
 * Answers caption touch callbacks with handlers that do nothing, and offers two read-only checks
 * on an EditVideoInfo. Both checks accept null: the sticker count becomes 0 and the clip check
 * becomes false.
 */
package app.common

import android.graphics.PointF
import com.bilibili.bbq.editor.videoeditor.basebiz.caption.CaptionRect
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo

class CaptionRectAdapter: EditorHost.EditorHostBase(), CaptionRect.CaptionTouchListener {
    override fun onRotate(rotate: Float) {}
    override fun onScale(scale: Float, point: PointF?) {}
    override fun onScaleRotate(scale: Float, point: PointF?, rotate: Float) {}
    override fun onDrag(startPoint: PointF?, endPoint: PointF?) {}

    override fun onClick(isChecked: Boolean, rotation: Float, scale: Float) {}

    override fun onDeleteClick() {}

    override fun onTouchEnd() {}

    /**
     * Returns 0 when either editVideoInfo or its editFxStickerClipList is null.
     */
    fun getFxStickerListCount(editVideoInfo: EditVideoInfo?): Int {
        return editVideoInfo?.editFxStickerClipList?.size ?: 0
    }


    /**
     * True when at least one of the effect, caption, transition or sticker lists is non-empty; the
     * checks stop at the first non-empty list.
     */
    fun isHaveClip(editVideoInfo: EditVideoInfo?): Boolean {
        return if (editVideoInfo == null) {
            false
        } else
            CollectionUtils.isNotEmpty(editVideoInfo!!.getEffectClipList())
                    || CollectionUtils.isNotEmpty(editVideoInfo!!.getCaptionInfoList())
                    || CollectionUtils.isNotEmpty(editVideoInfo!!.getTransitionInfoList())
                    || CollectionUtils.isNotEmpty(editVideoInfo!!.getEditFxStickerClipList())
    }
}
