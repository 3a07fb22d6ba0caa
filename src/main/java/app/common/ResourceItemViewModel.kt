/*
 * Wraps one downloadable resource as a data-binding item. The bean constructor copies its name, id
 * and download URL and builds a cover path sized for the screen. Two ValueConverter actions
 * forward View clicks to whichever listeners are registered. The cover is half the screen width
 * left after removing 36dp, by 228dp: if dp2px gives 108 for 36dp on a 1080px-wide screen, the
 * width is (1080 − 108) / 2 = 486.
 */
package app.common

import android.view.View
import android.widget.Toast
import androidx.databinding.ObservableBoolean
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean
import com.bilibili.bbq.utils.misc.CoordinateFormatter

/**
 * The no-argument constructor leaves name, URL and cover null and resourceId at 0. Only the
 * actions and the loading flag are set.
 */
class ResourceItemViewModel() : BaseEntity() {
    var itemClickListener: ItemClickListener? = null
        private set
    var name: String? = null
        private set
    var downloadUrl: String? = null
        private set
    var coverPath: String? = null
        private set
    var resourceId: Int? = 0
        private set
    var useClickListener: UseClickListener? = null
        private set
    val loading: ObservableBoolean = ObservableBoolean(false)
    val itemClickAction: ValueConverter<View, Void>
    val downloadAction: ValueConverter<View, Void>

    init {
        this.itemClickAction = object : ValueConverter<View, Void>() {
            override fun convert(params: View): Void? {
                // Loading is switched on only when a listener handles the click, and
                // nothing in this class switches it off again.
                if (itemClickListener != null) {
                    loading.set(true)
                    itemClickListener!!.onItemClick(this@ResourceItemViewModel, params)
                }
                return null
            }
        }
        this.downloadAction = object : ValueConverter<View, Void>() {
            // The toast shows on every download click, even when no listener is registered.
            override fun convert(params: View): Void? {
                Toast.makeText(
                    ForegroundTracker.getAppContext()!!.applicationContext, "下载", Toast.LENGTH_LONG
                ).show()
                if (useClickListener != null) {
                    useClickListener!!.onUseClick(this@ResourceItemViewModel, params)
                }
                return null
            }
        }
    }

    constructor(resourceBean: ResourceBean) : this() {
        this.name = resourceBean.name
        this.resourceId = resourceBean.id
        this.downloadUrl = resourceBean.downloadUrl
        this.coverPath = CoordinateFormatter.formatCoordinate(
            (DensityUtils.getScreenWidth(ForegroundTracker.getAppContext()) - DensityUtils.dp2px(
                ForegroundTracker.getAppContext(), 36f
            )) / 2, DensityUtils.dp2px(ForegroundTracker.getAppContext(), 228f), resourceBean.cover
        )
    }

    /**
     * Listeners can be set only through these methods because the property setters are private.
     * Each call replaces the previous listener.
     */
    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    fun setOnUseClickListener(useClickListener: UseClickListener) {
        this.useClickListener = useClickListener

    }

    interface ItemClickListener {
        fun onItemClick(data: BaseEntity, view: View)

    }

    interface UseClickListener {
        fun onUseClick(data: BaseEntity, view: View)
    }
}
