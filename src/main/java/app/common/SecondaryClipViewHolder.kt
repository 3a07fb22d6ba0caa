/*
 * Inflates the secondary cloud clip item through data binding and sets a MaterialItem, possibly
 * null, as the binding's item. CloudClipAdapter creates it for view type 2.
 */
package app.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

class SecondaryClipViewHolder(binding: BaseClipItemBinding?) :
    BindingViewHolder<BaseClipItemBinding, MaterialItem>(binding) {

    override fun onBind(binding: BaseClipItemBinding?, vm: MaterialItem?) {
        binding?.setItem(vm)
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView attaches the view itself.
         */
        fun create(parent: ViewGroup): SecondaryClipViewHolder {
            return SecondaryClipViewHolder(
                DataBindingUtil.inflate<BaseClipItemBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.bbq_editor_secondary_cloud_clip_item,
                    parent,
                    false
                )
            )
        }
    }
}
