/*
 * Inflates the primary cloud clip item through data binding and sets a CoverItemViewModel,
 * possibly null, as the binding's item on bind. CloudClipAdapter creates it for view type 1.
 */
package app.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

class PrimaryClipViewHolder (binding: BaseCloudClipItemBinding?) : BindingViewHolder<BaseCloudClipItemBinding, CoverItemViewModel>(binding){

    override fun onBind(binding: BaseCloudClipItemBinding?, vm: CoverItemViewModel?) {
        binding?.setItem(vm)
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView adds the view to the parent itself.
         */
        fun create(parent: ViewGroup): PrimaryClipViewHolder {
            return PrimaryClipViewHolder(
                DataBindingUtil.inflate<BaseCloudClipItemBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.bbq_editor_primary_cloud_clip_item,
                    parent,
                    false
                )
            )
        }
    }
}
