/*
 * Pager adapter that shows each ResourceBean's cover image on its own page. It inflates a new page
 * for each position and loads the cover through ImageLoader.
 */
package app.common

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import com.bilibili.lib.image.ImageLoader

/**
 * 封面轮播
 */
class ThemePreviewAdapter(
        private val dataList: List<ResourceBean> = emptyList()
) : androidx.viewpager.widget.PagerAdapter() {

    /**
     * Maps each position to the latest page inflated for it. destroyItem does not remove entries,
     * so a page stays here after it leaves the container.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getCount(): Int {
        return dataList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(container.context, R.layout.bbq_item_theme_preview_cover, null)
        val imageView = view.findViewById<ImageView>(R.id.coverView)
        ImageLoader.getInstance().load(dataList[position].cover, imageView)
        container.addView(view)
        viewCache[position] = view
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are returned as their own key objects, so an identity comparison is enough.
        return view === obj
    }

}
