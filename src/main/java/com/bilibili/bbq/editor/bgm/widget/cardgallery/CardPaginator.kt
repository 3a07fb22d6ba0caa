/*
 * Turns background-music categories into fixed-size gallery pages. toCardBeans maps non-null
 * categories to CardBean, and paginate pads a copy of the list with default CardBean entries up to
 * a multiple of pageSize, then slices it into CardPageBean pages. categoryPages chains the two
 * steps.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery

import com.bilibili.bbq.editor.bgm.bean.BgmCategoryBean
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardBean
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardPageBean

/**
 * CardPaginator
 * 负责把卡片列表按固定页大小分页成 {@link CardPageBean} 列表：
 * - 数据不足整页时用占位 {@link CardBean} 补齐；
 * - 顺序与入参一致，仅切分页边界。
 *
 * [inList] 展示列表；[pageSize] 每页条目数，默认 6。
 */
object CardPaginator {

    @JvmOverloads
    fun paginate(inList: List<CardBean>, pageSize: Int = 6): List<CardPageBean> {
        val result = ArrayList<CardPageBean>()
        // 复制一份列表用于补位，不影响调用方传入的原始列表
        val typeList = ArrayList(inList)
        // Example: 8 cards with pageSize 6 leave remainder 2, so 4 placeholders are added and 12
        // cards make 2 pages. An empty list gives no pages.
        val remainder = inList.size % pageSize
        if (remainder > 0) {
            val placeholderCount = pageSize - remainder
            for (i in 0 until placeholderCount) {
                typeList.add(CardBean())
            }
        }

        // 补齐后的列表被分为若干页
        val pageCount = typeList.size / pageSize
        for (i in 0 until pageCount) {
            // subList is a view of typeList, but each CardPageBean copies its entries into its own
            // list.
            val subList = typeList.subList(pageSize * i, pageSize * (i + 1))
            result.add(CardPageBean(subList))
        }
        return result
    }

    /**
     * 由 6 个空 CardBean 生成全空占位页。
     */
    fun placeholderPages(): List<CardPageBean> {
        val fake: MutableList<CardBean> = ArrayList()
        for (i in 0 until 6) {
            fake.add(CardBean())
        }
        // Six cards fill exactly one default-size page, so no padding is added.
        return paginate(fake)
    }

    /**
     * 把分类列表转为 [CardBean] 列表，跳过空项，名称与图标为空时用空串。
     */
    fun toCardBeans(list: List<BgmCategoryBean?>?): List<CardBean> {
        // A null list yields no cards, and categoryPages then returns no pages.
        val cards = ArrayList<CardBean>()
        if (list != null) {
            for (i in 0 until list.size) {
                val bgmTypeBean = list.get(i)
                if (bgmTypeBean != null) {
                    val name = bgmTypeBean.name ?: ""
                    val icon = bgmTypeBean.icon ?: ""
                    cards.add(CardBean(bgmTypeBean.id, name, icon))
                }
            }
        }
        return cards
    }

    /**
     * 直接由分类列表构建分页结果
     */
    fun categoryPages(list: List<BgmCategoryBean?>?): List<CardPageBean> {
        return paginate(toCardBeans(list))
    }
}
