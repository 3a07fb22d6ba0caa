/*
 * Builds one page of a card grid. bind stores the click listener and copies the cards, then
 * layoutCards drops all children and adds one horizontal row for every three cards, each inflated
 * by createCardView. Card width comes from the companion's getItemWidth, so callers can read the
 * same size and the two-row gallery height without an instance. Cover clicks read the listener
 * field when they fire, not when the view is built.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery

import com.bilibili.qing.R

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.DensityUtils
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardBean
import com.bilibili.lib.image.ImageDisplayOptions
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView

/**
 * CardPageView
 * 单页卡片视图：LinearLayout 内每行 3 个卡片，宽度由屏宽与列间距计算。
 */
class CardPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var clickListener: CardClickListener? = null
    private val cardList: MutableList<CardBean> = ArrayList()
    /**
     * The companion functions hard-code 3 columns and a 12dp gap, so a change here must be made
     * there too, or widths and row splits will disagree.
     */
    private val columnCount = 3 // 列数
    private var itemWidth = 0
    private var itemGap = 0
    /**
     * Added to the item width to give each card's height, so a card is a square cover plus 30dp.
     */
    private var extraHeight = 0

    init {
        initDimensions(context)
    }

    private fun initDimensions(context: Context) {
        orientation = VERTICAL
        extraHeight = DensityUtils.dpToPx(context, 30)
        itemGap = DensityUtils.dpToPx(context, 12)
        // Example: a 1080px screen at density 3 gives a 36px gap and (1080 - 4 * 36) / 3 = 312px
        // per card.
        itemWidth = calculateItemWidth(context, columnCount, itemGap)
    }

    /**
     * 绑定当前页卡片列表和点击回调。
     */
    fun bind(list: List<CardBean>, listener: CardClickListener?) {
        setCardClickListener(listener)
        setCardList(list)
    }

    /**
     * 一次性设置新列表并重排子视图。
     */
    private fun setCardList(list: List<CardBean>?) {
        // A null list keeps the current cards and child views as they are.
        if (list != null) {
            cardList.clear()
            cardList.addAll(list)
            layoutCards()
        }
    }

    /**
     * 为本页所有卡片设置同一点击监听。
     */
    private fun setCardClickListener(listener: CardClickListener?) {
        clickListener = listener
    }


    /**
     * 按行列创建 {@link LinearLayout} 行容器与卡片 View，空槽位不添加节点。
     */
    private fun layoutCards() {
        val context = context ?: return
        // Every call rebuilds all rows from scratch and reuses no old card views.
        removeAllViews()

        val count = cardList.size
        // Ceiling division: 7 cards give (7 + 2) / 3 = 3 rows, and the last row holds one card.
        val rowCount = (count + columnCount - 1) / columnCount
        val width = getItemWidth(context)

        var index: Int
        for (row in 0 until rowCount) {
            // A new LinearLayout is horizontal by default, so the cards in a row sit side by side.
            val rowLayout = LinearLayout(context) //Horizontal
            for (col in 0 until columnCount) {
                index = row * columnCount + col
                // Slots past the end of the list get no view, so the last row can be shorter.
                if (index < count) {
                    val card = cardList.get(index)
                    val cardView = createCardView(context, card, width)
                    if (cardView != null) {
                        // Each card takes a gap as its left margin. Three cards use three gaps,
                        // and the fourth gap in the width formula is left as space on the right.
                        rowLayout.addView(cardView, createLayoutParams(width, width + extraHeight, itemGap))
                    }
                }
            }
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(rowLayout, params)
        }
    }

    /**
     * 通过 [LayoutInflater] 加载 {@code bbq_view_card}，填充背景、封面与文案；有效卡片加载封面与名称，其余显示空白占位；点击封面回调监听。
     */
    private fun createCardView(context: Context?, card: CardBean?, width: Int): View? {
        if (context == null || card == null) {
            return null
        }
        // With a null root, the layout params on the XML root are ignored, and the row's addView
        // supplies the size instead.
        val cardView = LayoutInflater.from(context).inflate(R.layout.bbq_view_card, null)
        val ivCoverBgTop: ImageView = cardView.findViewById(R.id.iv_cover_bg_top)!!
        val ivCoverContent: ScalableImageView = cardView.findViewById(R.id.iv_cover)!!
        val ivCoverMask: ImageView = cardView.findViewById(R.id.iv_mask)!!
        val tvName: TextView = cardView.findViewById(R.id.tv_text)!!

        // 卡片宽度设置
        if (width > 0) {
            // The top background only gets the width, while the cover and the mask are made width
            // × width squares.
            var layoutParams = ivCoverBgTop.layoutParams
            layoutParams.width = width
            ivCoverBgTop.layoutParams = layoutParams

            layoutParams = ivCoverContent.layoutParams
            layoutParams.width = width
            layoutParams.height = width
            ivCoverContent.layoutParams = layoutParams

            layoutParams = ivCoverMask.layoutParams
            layoutParams.width = width
            layoutParams.height = width
            ivCoverMask.layoutParams = layoutParams
        }

        // 有效卡片加载封面，否则显示空白占位
        if (card.id > 0 && !TextUtils.isEmpty(card.name)) {
            // A card counts as real only with a positive id and a non-empty name; its icon may
            // still be empty.
            ImageLoader.getInstance().loadWithPlaceholder(card.icon, ivCoverContent, R.drawable.bbq_editor_bgm_card_cover_loading_bg)
            tvName.text = card.name
        } else {
            // INVISIBLE rather than GONE keeps the space, so a blank slot has the same size as a
            // real card.
            ivCoverBgTop.visibility = INVISIBLE
            ivCoverMask.visibility = INVISIBLE
            val options = ImageDisplayOptions()
            options.setPlaceholderRes(R.drawable.bbq_editor_bgm_card_cover_empty_bg)
            // Blank slots still go through ImageLoader, but with the empty-slot drawable as
            // placeholder instead of the loading one.
            ImageLoader.getInstance().loadWithOptions("", ivCoverContent, options)
            tvName.text = ""
        }

        ivCoverContent.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // Blank slots dispatch clicks as well. The listener is whatever the field holds at
                // click time.
                val listener = clickListener
                if (listener != null) {
                    listener.onCardClick(v, card)
                }
            }
        })


        return cardView
    }

    /**
     * 创建卡片容器的 [LinearLayout.LayoutParams]，并设置横向间距（distance）， 供 {@link #layoutCards()} 在每行循环内调用。
     */
    private fun createLayoutParams(width: Int, height: Int, distance: Int): LayoutParams {
        val lp = LayoutParams(width, height)
        lp.leftMargin = distance
        return lp
    }

    companion object {
        fun getItemWidth(context: Context): Int {
            val gap = DensityUtils.dpToPx(context, 12)
            return calculateItemWidth(context, 3, gap)
        }

        private fun calculateItemWidth(context: Context, columnCount: Int, gap: Int): Int {
            // The card count plus one gives the gaps: one before each card and one after the last.
            return (DensityUtils.getScreenWidth(context) - (columnCount + 1) * gap) / columnCount
        }

        fun getGalleryHeight(context: Context): Int {
            // The height counts two rows, matching a six-card page at three columns; margins are
            // not included.
            val itemHeight = DensityUtils.dpToPx(context, 30) + getItemWidth(context)
            return 2 * itemHeight
        }
    }
}
