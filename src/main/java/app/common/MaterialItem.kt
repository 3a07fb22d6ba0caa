/*
 * View model for one material list entry, filled from a page bean. It holds path, name, url and
 * size, and a downloading flag that bindings can watch. Its click command forwards to whichever of
 * two listeners were set through the overloaded setListener methods.
 */
package app.common

import android.view.View
import androidx.databinding.ObservableBoolean

class MaterialItem() : BaseItemViewModel() {

  var clickListener: CoverItemViewModel.ItemClickListener? = null
    private set
  var selectListener: CoverItemViewModel.ActionListener? = null
    private set

  var path: String? = null
    private set
  var name: String? = ""
    private set
  var url: String? = null
    private set

  private var size: Long = 0

  val downloading = ObservableBoolean()

  /**
   * Copies bean fields as desc to path, duration to size, part to name and url to url.
   */
  constructor(bean: PagesItemBean.PagesBean) : this() {
    path = bean.desc
    url = bean.url
    size = bean.duration
    name = bean.part
  }

  val clickCommand = object : ValueConverter<View, Void>() {
    override fun convert(params: View): Void? {
      // The click listener runs before the select listener, and an unset one is skipped.
      clickListener?.onClick()
      selectListener?.onAction()
      return null
    }
  }

  fun setListener(listener: CoverItemViewModel.ActionListener) {
    selectListener = listener
  }

  fun setListener(listener: CoverItemViewModel.ItemClickListener) {
    clickListener = listener
  }
}
