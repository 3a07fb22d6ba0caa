/*
 * View holder for one picker cell. create inflates the video item layout without attaching it to
 * parent, and onBind sets the VideoItemViewModel on the binding.
 */
package app.common

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil

class VideoItemHolder internal constructor(binding: CoverBaseBinding?) : DataBindingViewHolder<CoverBaseBinding, VideoItemViewModel>(binding) {

    override fun onBind(binding: CoverBaseBinding?, viewModel: VideoItemViewModel?) {
        // Nothing is bound when the binding is null.
        binding?.setViewModel(viewModel)
    }

    companion object {

        internal fun create(parent: ViewGroup): VideoItemHolder {
            val binding = DataBindingUtil.inflate<CoverBaseBinding>(LayoutInflater.from(parent.context), R.layout.bbq_layout_bbq_app_item_video, parent, false)
            return VideoItemHolder(binding)
        }
    }
}
