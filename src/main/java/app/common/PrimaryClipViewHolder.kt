package app.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

/**
 * Holder for view type 1. It binds a CoverItemViewModel, which may be null.
 */
class PrimaryClipViewHolder (binding: PrimaryClipItemBinding?) : BindingViewHolder<PrimaryClipItemBinding, CoverItemViewModel>(binding){

    override fun onBind(binding: PrimaryClipItemBinding?, vm: CoverItemViewModel?) {
        binding?.setViewModel(vm)
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView attaches the item view itself.
         */
        fun create(parent: ViewGroup): PrimaryClipViewHolder {
            return PrimaryClipViewHolder(
                DataBindingUtil.inflate<PrimaryClipItemBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.bbq_editor_primary_cloud_clip_item,
                    parent,
                    false
                )
            )
        }
    }
}
