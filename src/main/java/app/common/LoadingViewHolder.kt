/*
 * Inflates the loading row through data binding. onBind passes the StateViewModel, possibly null,
 * to the binding, and a null binding skips it.
 */
package app.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

class LoadingViewHolder(binding: BaseLoadingBinding?) :
    BindingViewHolder<BaseLoadingBinding, StateViewModel>(binding) {

    override fun onBind(binding: BaseLoadingBinding?, vm: StateViewModel?) {
        binding?.setViewModel(vm)
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView adds the item view to the parent itself.
         */
        fun create(parent: ViewGroup): LoadingViewHolder {
            return LoadingViewHolder(
                DataBindingUtil.inflate<BaseLoadingBinding>(
                    LayoutInflater.from(parent.context),
                    R.layout.bbq_editor_cloup_clip_loading_item,
                    parent,
                    false
                )
            )
        }
    }
}
