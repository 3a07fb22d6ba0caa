/*
 * Shows the filter tabs from the shared FilterItemProvider as a row of labels, marking one
 * selected tab with white text and a visible underline. The tab list is read once at construction,
 * and a provider load listener rebinds every row. A tap changes the selection and reports the tab
 * to the TabSelectListener. selectTabForPosition moves the highlight to the tab covering a given
 * adapter position, based on each tab's startPosition, without calling the listener.
 */
package app.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListTabItem

class FilterTabAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var selectedTab: FilterListTabItem? = null
    /**
     * Read once in init and never reassigned; getItemCount and getTabIndexForPosition use !! and
     * throw if the provider returned null.
     */
    private var tabs: ArrayList<FilterListTabItem>? = null
    private var tabListener: TabSelectListener? = null

    interface TabSelectListener {
        public fun onTabSelected(tab: FilterListTabItem)
    }

    init {
        tabs = FilterItemProvider.getInstance().getTabs()

        FilterItemProvider.getInstance().setLoadListener(object : FilterItemProvider.FilterLoadListener {
            override fun onFilterListLoaded() {
                this@FilterTabAdapter.notifyDataSetChanged()
            }
        })

        // 初始选中第一个标签
        if (tabs != null && tabs!!.size > 0) {
            selectedTab = tabs!!.get(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createTabHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTab(holder as TabViewHolder, position)
    }

    public fun setTabSelectListener(tabListener: TabSelectListener) {
        this.tabListener = tabListener
    }

    open fun createTabHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.bbq_edit_item_filter_tab, parent, false)
        return TabViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return tabs!!.size
    }

    open fun bindTab(holder: TabViewHolder, position: Int) {
        // tab is null only when tabs is null, the case in which getItemCount would already have
        // thrown.
        val tab = if (tabs != null) tabs!!.get(position) else null
        holder.labelView.setText(if (tab != null) tab.labelText else null)

        if (tab == selectedTab) {
            holder.labelView.setTextColor(getSelectedTextColor())
            holder.underlineView.setVisibility(View.VISIBLE)
        } else {
            holder.labelView.setTextColor(getNormalTextColor())
            holder.underlineView.setVisibility(View.GONE)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the highlighted tab is ignored, so onTabSelected fires only when the
                // selection changes.
                if (selectedTab != null && selectedTab == tab) {
                    return
                }

                selectedTab = tab
                if (tabListener != null) {
                    // tab!! throws only if tabs was null when this row was bound.
                    tabListener?.onTabSelected(tab!!)
                }
                notifyDataSetChanged()

            }
        })
    }

    private fun getSelectedTextColor(): Int {
        return context.resources.getColor(R.color.white)
    }

    private fun getNormalTextColor(): Int {
        return context.resources.getColor(R.color.filter_tab_label_normal)
    }

    /**
     * Moves the highlight without calling tabListener, and refreshes only when the tab actually
     * changes.
     */
    fun selectTabForPosition(position: Int) {
        val tab = if (tabs != null) tabs!!.get(getTabIndexForPosition(position)) else null
        if (tab != selectedTab) {
            selectedTab = tab
            notifyDataSetChanged()
        }
    }

    /**
     * Keeps the highest index whose startPosition is at or below the position, e.g. starts 0, 5
     * and 12 with position 7 give index 1, since 12 is above 7. A position below every start gives
     * 0.
     */
    fun getTabIndexForPosition(adapterPosition: Int): Int {
        var tabIndex = 0
        for (i in 0 until tabs!!.size) {
            if (adapterPosition >= tabs!!.get(i).startPosition) {
                tabIndex = i
            }
        }

        return tabIndex
    }

    /**
     * Finds the label and underline views once; bindTab switches the underline on for the selected
     * tab only.
     */
    inner class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val labelView: TextView
        val underlineView: View

        init {
            labelView = itemView.findViewById<TextView>(R.id.tv_filter_tab_label)!!
            underlineView = itemView.findViewById(R.id.filter_tab_underline)!!
        }
    }
}
