/*
 * Holds one editor tab's type, label and icon resource ids, and a selection flag that callers can
 * change; tabs are ordered by rank.
 */
package app.common

class EditTabItem : Comparable<EditTabItem> {
    private var tabType = 0
    private var labelResId = 0
    private var iconResId = 0
    var isSelected = false
    private var rank = 0

    constructor() {}
    constructor(tabType: Int, labelResId: Int, iconResId: Int, rank: Int) {
        this.tabType = tabType
        this.labelResId = labelResId
        this.iconResId = iconResId
        this.rank = rank
    }

    fun getTabType(): Int {
        return tabType
    }

    fun getLabelResId(): Int {
        return labelResId
    }

    fun getIconResId(): Int {
        return iconResId
    }

    /**
     * Lower rank sorts first: ranks 2 and 5 give -3, so the rank-2 tab comes earlier.
     */
    override operator fun compareTo(item: EditTabItem): Int {
        return rank - item.rank
    }
}
