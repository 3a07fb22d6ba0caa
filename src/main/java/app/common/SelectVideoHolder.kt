/*
 * View holder for one chosen-video cell. create inflates the select-item layout without attaching
 * it to parent, and onBind hands the SelectItemViewModel to the binding as its item.
 */
package app.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

class SelectVideoHolder internal constructor(binding: BaseMediaItemBinding?) : DataBindingViewHolder<BaseMediaItemBinding, SelectItemViewModel>(binding) {

    override fun onBind(binding: BaseMediaItemBinding?, viewModel: SelectItemViewModel?) {
        // A null binding skips binding silently.
        binding?.setItem(viewModel)
    }

    companion object {

        internal fun create(parent: ViewGroup): SelectVideoHolder {
            val binding = DataBindingUtil.inflate<BaseMediaItemBinding>(LayoutInflater.from(parent.context), R.layout.bbq_layout_bbq_app_select_item_video, parent, false)
            return SelectVideoHolder(binding)
        }
    }
}
