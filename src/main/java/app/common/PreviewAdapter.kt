/*
 * Fills the caller's tab list from HomeTabRegistry when constructed and binds each tab's label and
 * icon into a fixed-width cell. The cell width is one fifth of the pixel width that ImageCacheUtil
 * reports. Selected tabs are drawn partly transparent.
 */
package app.common

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ImageCacheUtil
import com.bilibili.bbq.editor.videoeditor.home.HomeTabRegistry
import tv.danmaku.android.log.BLog

class PreviewAdapter(context: Context, beans: List<EditTabItem>) : LayoutBindingAdapter<EditTabItem>(context, beans) {

    private val tag = "PreviewAdapter"
    private val columnCount = 5
    private var context = context
    private var beans = beans
    private var itemWidth: Int = 0

    init {
        loadTabs()
        // Integer division drops the remainder: a width of 1082 px gives 216 px per cell.
        itemWidth = ImageCacheUtil.getWidthPixels(this.context) / columnCount
    }

    /**
     * Clears and refills the caller's own list in registry order, but only when it is an
     * ArrayList; any other list type keeps its given contents.
     */
    private fun loadTabs() {
        if (beans is ArrayList<*>) {
            (beans as ArrayList<EditTabItem>).clear()
        }
        for (type in HomeTabRegistry.getTabIds()) {
            addTabItem(type)
        }
    }

    /**
     * Ids that the registry cannot resolve are logged and skipped, so the list can hold fewer tabs
     * than there are ids.
     */
    private fun addTabItem(type: Int) {
        val tabItem = HomeTabRegistry.getTabItem(type)
        if (tabItem != null) {
            if (beans is java.util.ArrayList<*>) {
                (beans as java.util.ArrayList<EditTabItem>).add(tabItem)
            }
        } else {
            tv.danmaku.android.log.BLog.e(tag, "failed get tab item type: $type")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_preview_tab_item
    }

    override fun bindItem(
        holder: BaseViewHolder?,
        position: Int,
        data: EditTabItem?,
        payloads: List<Any>
    ) {
        val bean = data
        if (bean != null) {
            val labelResId = bean.getLabelResId()
            holder?.findViewById<TextView>(R.id.tv_label)?.setText(labelResId)
            val iconResId = bean.getIconResId()
            holder?.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(iconResId)
        }

        // The width is assigned back through the layoutParams setter so that the view requests a
        // new layout at the fixed cell width.
        val layoutParams = holder?.itemView?.layoutParams
        layoutParams?.width = itemWidth
        holder?.itemView?.layoutParams = layoutParams
        if (bean != null) {
            // A selected tab drops to 0.6 alpha; every other tab is reset to 1.0, because recycled
            // holders may still carry the dimmed state.
            holder?.findViewById<View>(R.id.tv_label)?.alpha = if (bean.isSelected) 0.6f else 1.0f
            holder?.findViewById<View>(R.id.iv_icon)?.alpha = if (bean.isSelected) 0.6f else 1.0f
        }
    }
}
