/*
 * Lays clickable transition markers over the clip track held by mMediaTrackView: one between each
 * pair of adjacent clips, plus, when asked, one before the first clip and one after the last.
 * rebuildTransitionItems builds the item list and one inflated view per item from the current
 * clips. applyTransitionInfos copies chosen transitions onto matching items. selectClipAtWindow
 * then moves and restyles each view from its item. Items and views are parallel lists matched by
 * index, so restyling runs only when their sizes agree, and every scroll re-runs it so the markers
 * follow the track.
 */
package com.bilibili.bbq.editor.videoeditor.transition.widget

import com.bilibili.qing.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import app.common.GuideConfig
import app.common.SelectionListener2
import com.bilibili.bbq.editor.utils.GuidePopup
import com.bilibili.bbq.editor.videoeditor.basebiz.transition.TransitionInfo
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoTypeUtil
import com.bilibili.bbq.editor.videoeditor.basebiz.widget.ViewTransitionItem
import com.facebook.drawee.view.SimpleDraweeView

class BiliEditorTrackCoverTransition @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int=0):
    ClipHighlightView(context, attrs, defStyleAttr) {

    /**
     * 24dp in pixels; the whole value is subtracted for the leading marker, a quarter of it for
     * inner markers.
     */
    var viewDivWidth = 0
    /**
     * 5dp gap in pixels between each edge marker and the end of the track.
     */
    private var edgeMargin = 0

    private val draweeViews = mutableListOf<SimpleDraweeView>()
    /**
     * Replaced as a whole on each rebuild; entry i always pairs with draweeViews[i].
     */
    private var transitionItems:MutableList<ViewTransitionItem>? = mutableListOf()

    init {
        viewDivWidth = DisplayUtil.dp2px(context, 24f)
        edgeMargin = DisplayUtil.dp2px(context, 5f)
        mMediaTrackView.dividerWidth = DisplayUtil.dp2px(context, 0f)
    }

    fun getViewTransitionInfoList():List<ViewTransitionItem>? = transitionItems

    /**
     * Marker views hold positions converted with toLocalPos, so they must be placed again after
     * every scroll.
     */
    override fun onScrollUpdated(scrollDx: Int, oldTotalXOffset: Int, newTotalXOffset: Int) {
        super.onScrollUpdated(scrollDx, oldTotalXOffset, newTotalXOffset)
        selectClipAtWindow()
    }

    //position 生成在trackview 上的位置，是插入后的位置
    fun rebuildTransitionItems(showEdge:Boolean) {
        // Views from the previous build are dropped first, so an empty clip list leaves no markers
        // behind.
        if(draweeViews.size>0){
            for (i in draweeViews.indices) {
                val view = draweeViews[i]
                removeView(view)
            }
            draweeViews.clear()
        }
        transitionItems?.clear()

        val clips = mMediaTrackView.mediaClipList
        if (clips.size == 0) {
            return
        }

        val transitions: MutableList<ViewTransitionItem> = mutableListOf()
        // 生成首候选位置
        if(showEdge) {
            val mediaClip = clips[0]
            val transition = ViewTransitionItem(null,null)
            // Places the leading marker left of the first clip's offset by the margin plus the
            // full viewDivWidth.
            transition.posInRv = mediaClip.clipOffsetPixel - edgeMargin- viewDivWidth
            transitions.add(transition)
        }
        // 生成中间候选位置
        if (clips.size > 1) {
            var haveShouldTransitionOp = false
            val n = clips.size - 1
            // Pairs clip i with clip i+1, so 3 clips give 2 inner items.
            for (i in 0 until n) {
                val pre = clips[i]
                val bClip1 = pre.getBClip()
                if (VideoTypeUtil.isSupportedType(bClip1.roleInTheme)) {
                    haveShouldTransitionOp = true
                }

                if (i == clips.size - 1) {
                    break
                }

                val next = clips[i + 1]
                val bClip2 = next.getBClip()
                val transition = ViewTransitionItem(bClip1.id,bClip2.id)
                // Example: pre.clipWidthPixel 300, next.clipOffsetPixel 310 and viewDivWidth 48
                // give 610 / 2 - 12 = 293.
                transition.posInRv = (pre.clipWidthPixel + next.clipOffsetPixel) / 2 - viewDivWidth / 2 / 2
                transitions.add(transition)
            }

            // If any checked clip has a supported role, every item built so far gets role 4,
            // including the leading edge item.
            if (haveShouldTransitionOp) {
                for (ui_position in transitions) {
                    ui_position.roleInTheme = 4
                }
            }
        }
        // 生成尾候选位置
        if(showEdge){
            val mediaClip = clips[clips.size - 1]
            val transition = ViewTransitionItem(null,null)
            // Places the trailing marker the margin beyond the last clip's clipWidthPixel.
            transition.posInRv = mediaClip.clipWidthPixel + edgeMargin
            transitions.add(transition)
        }

        transitionItems = transitions
        //更新转场Views
        for (i in 0 until childCount){
            val childAt = getChildAt(i)
            if(childAt.tag!=null && childAt.tag is ViewTransitionItem){
                removeView(childAt)
            }
        }

        // The click index comes from indexOf in this build's list, which matches the item's
        // position in transitionItems.
        for (transition in transitions) {
            val transitionView = LayoutInflater.from(context).inflate(R.layout.bbq_editor_iv_transition,this,false) as SimpleDraweeView
            addView(transitionView)
            transitionView.x = toLocalPos(transition.posInRv).toFloat()
            transitionView.tag = transition
            transitionView.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener?.onSelected(transitions.indexOf(transition))
                }
            }
            draweeViews.add(transitionView)
        }
        selectClipAtWindow()
    }

    fun applyTransitionInfos(transitionInfos: List<TransitionInfo>?) {
        // With no infos, every item loses its image, UUID and selection, keeping its roleInTheme.
        if (transitionInfos == null || transitionInfos.size == 0) {
            for (item in transitionItems!!) {
                item.imgUrl = null
                item.transitionUUID = null
                item.selectId = -1
            }
            selectClipAtWindow()
            return
        }

        // Items that match no info fall back to the first info's role.
        val bottomRoleInTheme = transitionInfos[0].roleInTheme

        for (item in transitionItems!!) {
            item.selectId = -1
            item.imgUrl = null
            item.transitionUUID = null
            item.roleInTheme = bottomRoleInTheme
            for (info in transitionInfos) {
                // An item matches only when both neighbouring clip ids are equal; edge items carry
                // null ids, so they match only infos whose ids are null too.
                if (info.preBClipId == item.preBClipId && info.nextBClipId == item.nextBClipId) {
                    item.selectId = info.selectId
                    item.imgUrl = info.imgUrl
                    item.transitionUUID = info.transitionUUID
                    item.roleInTheme = info.roleInTheme
                    break
                }
            }
        }
        selectClipAtWindow()
    }

    fun selectClipAtWindow() {
        // Before a rebuild, or while the two lists differ in size, views are left untouched.
        if (transitionItems == null || draweeViews.size != transitionItems!!.size) {
            return
        }

        for (i in transitionItems!!.indices) {
            val item = transitionItems!![i]
            val view = draweeViews[i]

            val x = toLocalPos(item.posInRv)
            view.x = x.toFloat()

            if (VideoTypeUtil.isSupportedType(item.roleInTheme)) {
                view.setBackgroundResource(R.drawable.bbq_editor_shape_transition_rv_selector)
            } else {
                view.setBackgroundResource(R.drawable.bbq_editor_shape_transition_rv_selector)
            }

            view.isSelected = item.isSelected

            // A non-empty UUID marks a chosen transition and overrides the background set above.
            if (!item.transitionUUID.isNullOrEmpty()) {
                view.setBackgroundResource(R.drawable.bbq_editor_shape_transition_rv_select)
            }
            // The callback always receives 0 for both width and height.
            showCallback?.onItemShown(view,0,0)
        }
    }

    private var showCallback: ItemShowCallback? = null

    interface ItemShowCallback{
        fun onItemShown(view: View, width:Int, height:Int)
    }

    /**
     * Shows the guide anchored on the given view and queues its dismissal 3000 ms later on that
     * view.
     */
    fun showGuidePopup(view: View,width:Int,height:Int){
        var popWindow: PopupWindow?
        popWindow = GuidePopup.showGuide(view.context,view, R.string.bbq_editor_guide_add__transition, GuideConfig.modeKey,false,0, DisplayUtil.dp2px(context,8f),32)
        view.postDelayed(PopupDismissTask(popWindow),3000)
    }

    private var mClickListener: SelectionListener2? = null
    /**
     * Returns this so calls can be chained.
     */
    fun setOnTransitionViewClickListener(onTransitionViewClickListener: SelectionListener2): BiliEditorTrackCoverTransition {
        mClickListener =  onTransitionViewClickListener
        return this
    }
    fun setTansItemImageViewShowCallBack(onTransitionViewClickListener: ItemShowCallback){
        showCallback =  onTransitionViewClickListener
    }
    fun resetTrackView(){
        mMediaTrackView.release()
    }
}
