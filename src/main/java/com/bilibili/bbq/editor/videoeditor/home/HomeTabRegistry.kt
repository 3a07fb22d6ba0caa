/*
 * Keeps a process-wide registry of the editor home tabs. Fixed ids 1 to 5 stand for transform,
 * sticker, effect, caption and filter, and each is mapped to an EditTabItem with its string and
 * icon resources. The companion init fills the map and the ordered id list once. reloadTabs clears
 * and rebuilds both in the same order, and getTabIds runs it on every call before returning the
 * shared internal list.
 */
package com.bilibili.bbq.editor.videoeditor.home

import com.bilibili.qing.R

import app.common.EditTabItem

import java.util.HashMap

class HomeTabRegistry {

    companion object {
        /**
         * Only sets the initial capacity of the map; it does not limit how many tabs are stored.
         */
        private var tabCount = 5
        private val tabIds = ArrayList<Int>()
        private val tabItems = HashMap<Int, EditTabItem>(tabCount)
        private var transformTabId = 1
        private var stickerTabId = 2
        private var effectTabId = 3
        private var captionTabId = 4
        private var filterTabId = 5

        fun getTransformTabId(): Int {
            return transformTabId
        }

        fun getStickerTabId():Int{
            return stickerTabId
        }

        fun getEffectTabId(): Int {
            return effectTabId
        }

        fun getCaptionTabId(): Int {
            return captionTabId
        }

        fun getFilterTabId():Int{
            return filterTabId
        }

        /**
         * Looks up by tab id, not by position in tabIds. A null argument or an id outside 1 to 5
         * yields null.
         */
        fun getTabItem(index: Int?): EditTabItem? {
            return index?.let{
                tabItems[it]
            }
        }


        /**
         * Leaves both collections empty. getTabItem returns null until reloadTabs or getTabIds
         * runs again.
         */
        fun clearTabs() {
            tabIds.clear()
            tabItems.clear()
        }

        fun reloadTabs() {
            clearTabs()
            tabItems.put(getTransformTabId(), EditTabItem(getTransformTabId(), R.string.upper_l_trans, R.drawable.trasform_icon, getTransformTabId()))
            tabItems.put(getStickerTabId(), EditTabItem(getStickerTabId(),R.string.bbq_editor_sticker, R.drawable.ic_upper_edit_sticker, getStickerTabId()))
            tabItems.put(getEffectTabId(), EditTabItem(getEffectTabId(), R.string.upper_l_fx, R.drawable.icon_effect, getEffectTabId()))
            tabItems.put(getCaptionTabId(), EditTabItem(getCaptionTabId(), R.string.upper_l_caption, R.drawable.ic_upper_edit_cap, getCaptionTabId()))
            tabItems.put(getFilterTabId(), EditTabItem(getFilterTabId(), R.string.upper_l_filter, R.drawable.ic_upper_edit_filter, getFilterTabId()))
            tabIds.add(getTransformTabId())
            tabIds.add(getStickerTabId())
            tabIds.add(getEffectTabId())
            tabIds.add(getCaptionTabId())
            tabIds.add(getFilterTabId())
        }

        /**
         * Each call rebuilds the tabs, so any earlier clearTabs is undone. The order returned is
         * always transform, sticker, effect, caption, filter.
         */
        fun getTabIds(): List<Int> {
            reloadTabs()
            return tabIds
        }

        /**
         * Must stay after the property declarations, because companion initializers run from top
         * to bottom. It fills the tabs the first time the companion is used, so lookups work
         * before any reloadTabs call.
         */
        init {
            tabItems.put(transformTabId, EditTabItem(transformTabId, R.string.upper_l_trans, R.drawable.trasform_icon, transformTabId))
            tabItems.put(stickerTabId, EditTabItem(stickerTabId, R.string.bbq_editor_sticker, R.drawable.ic_upper_edit_sticker, stickerTabId))
            tabItems.put(effectTabId, EditTabItem(effectTabId,R.string.upper_l_fx, R.drawable.icon_effect, effectTabId))
            tabItems.put(captionTabId, EditTabItem(captionTabId,R.string.upper_l_caption, R.drawable.ic_upper_edit_cap, captionTabId))
            tabItems.put(filterTabId, EditTabItem(filterTabId,R.string.upper_l_filter, R.drawable.ic_upper_edit_filter, filterTabId))
            tabIds.add(transformTabId)
            tabIds.add(stickerTabId)
            tabIds.add(effectTabId)
            tabIds.add(captionTabId)
            tabIds.add(filterTabId)

        }
    }

}
