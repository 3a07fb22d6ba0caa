/*
 * Serves a fixed list of pages by position with a constant title; init runs once after the list is
 * stored.
 */
package app.common

import android.view.View

class ViewListAdapter : ItemBase {

    private var views: ArrayList<View>? = null

    constructor()

    constructor(viewList: ArrayList<View>) : this() {
        this.views = viewList
        init()
    }

    open fun init() {

    }

    fun getView(position: Int): View? {
        // Throws on an out-of-range position.
        return if (views == null) null else views!![position]
    }

    fun getCount(): Int {
        return if (views == null) 0 else views!!.size
    }

    fun getTitle(): String {
        return "选择视频"
    }
}
