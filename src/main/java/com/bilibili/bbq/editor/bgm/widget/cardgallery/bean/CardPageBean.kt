/*
 * Holds one page's cards and click listener, and creates or refreshes the CardPageView that shows
 * them. createItemView builds the view and keeps it in rootView. reuseItemView rebinds that stored
 * view, so it has no effect until createItemView has run.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery.bean

import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep

import com.bilibili.bbq.editor.bgm.widget.cardgallery.CardClickListener
import com.bilibili.bbq.editor.bgm.widget.cardgallery.CardGallery
import com.bilibili.bbq.editor.bgm.widget.cardgallery.CardPageView

/**
 * 卡片画廊单页数据：持有一页 [CardBean]，创建 View 时拼装一页卡片区。 继承 [CardGallery.CachedCardItem]，通过 [reuseItemView] 在已有页视图上更新数据。
 */
@Keep
class CardPageBean : CardGallery.CachedCardItem {

    /**
     * Set only by createItemView. Reuse rebinds this view, not the itemView argument.
     */
    var rootView: View? = null
    private val cardList: MutableList<CardBean> = java.util.ArrayList()
    private var clickListener: CardClickListener? = null

    constructor(cardList: List<CardBean>) : super() {
        setCardList(cardList)
    }

    /**
     * Repeated calls add more cards to the page and never replace the old ones.
     */
    fun setCardList(cardList: List<CardBean>?) {
        if (cardList != null) {
            // 只添加
            this.cardList.addAll(cardList)
        }
    }

    override fun toString(): String {
        return "CardPageBean{" +
                "rootView=" + rootView +
                ", cardList=" + cardList +
                ", clickListener=" + clickListener +
                '}'
    }

    /**
     * Only stored here; a view sees the new listener at its next bind, on create or reuse.
     */
    override fun setCardClickListener(clickListener: CardClickListener?) {
        this.clickListener = clickListener
    }

    override fun reuseItemView(itemView: View) {
        if (rootView is CardPageView) {
            (rootView as CardPageView).bind(cardList, clickListener)
        }
    }

    override fun createItemView(container: ViewGroup): View {
        val context = container.context
        rootView = CardPageView(context)
        (rootView as CardPageView).bind(cardList, clickListener)
        // rootView was just set above, so the non-null assertion holds.
        return rootView!!
    }
}
