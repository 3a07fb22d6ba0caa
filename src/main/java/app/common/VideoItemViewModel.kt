/*
 * Exposes one media item's file URI, duration and selection state as observables for a layout, and
 * turns a click on its view into callbacks.
 */
package app.common

import android.net.Uri
import android.view.View
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableLong
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem
import java.io.File

class VideoItemViewModel : BaseViewModel {
    val imageUri = ObservableField<String>()
    val duration = ObservableLong()
    val selected = ObservableBoolean()

    var listener: ActionListener? = null
        private set
    private var imagePath:String? =null

    var clickAction: CoverItemViewModel.ItemClickListener? = null
        private set

    /**
     * If a click action is set, it runs first, and then the view's isSelected is copied into
     * selected. The ActionListener is called on every click either way.
     */
    val clickHandler= object : ValueConverter<View, Void>() {

        override fun convert(params: View): Void? {
            if (clickAction != null) {
                clickAction?.onClick()
                selected.set(params.isSelected)
            }
            listener?.onAction()
            return null
        }
    }

    constructor()

    constructor(imageItem: ImageItem) : this() {
        imageUri.set(Uri.fromFile(File(imageItem.path)).toString())
        duration.set(imageItem.duration)
        imagePath=imageItem.path
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    /**
     * 支持 ViewModel 分发 事件给 Adapter。
     */
    interface ActionListener {
        fun onAction()
    }
}
