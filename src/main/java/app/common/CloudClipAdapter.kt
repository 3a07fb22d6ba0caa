/*
 * Bridges a SectionAdapter to RecyclerView. It reads item count, view types and typed view models
 * from the section adapter, and registers itself as that adapter's DataObserver so range events
 * become RecyclerView notifications. View types 1, 2 and 3 pick the primary clip, secondary clip
 * and loading holders, and any other type gets a placeholder. Binding asks the section adapter for
 * the view model class each holder expects at that position.
 */
package app.common

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class CloudClipAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ObservableListAdapter.DataObserver {
    private var vmAdapter: SectionAdapter? = null

    fun setSectionAdapter(vmAdapter: SectionAdapter) {
        // Detaches from the previous adapter first, so that adapter's later events stop reaching
        // this one; notifyDataSetChanged then redraws against the new data.
        this.vmAdapter?.unregisterObserver(this)
        this.vmAdapter = vmAdapter
        this.vmAdapter?.registerObserver(this)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1)
            PrimaryClipViewHolder.create(parent)
        else if (viewType == 2)
            SecondaryClipViewHolder.create(parent)
        else if (viewType == 3)
            LoadingViewHolder.create(parent)
        else
            PlaceholderViewHolder(parent)
    }

    override fun getItemViewType(position: Int): Int {
        // Any type other than 1, 2 or 3 falls back to RecyclerView's default type 0 and so to
        // PlaceholderViewHolder. This includes the -1 that SectionAdapter returns past its end.
        val v = vmAdapter?.getItemViewType(position)
        return if (v == null) {
            super.getItemViewType(position)
        } else {
            when (v) {
                1 -> 1
                2 -> 2
                3 -> 3
                else -> super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int = this.vmAdapter?.itemCount ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PrimaryClipViewHolder) {
            holder.bind(vmAdapter?.getViewModel(CoverItemViewModel::class.java, position))
        } else if (holder is SecondaryClipViewHolder) {
            holder.bind(vmAdapter?.getViewModel(MaterialItem::class.java, position))
        } else if (holder is LoadingViewHolder) {
            holder.bind(vmAdapter?.getViewModel(StateViewModel::class.java, position))
        }
    }

    override fun onChanged() {
        notifyDataSetChanged()
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        notifyItemRangeInserted(positionStart, itemCount)
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        notifyItemRangeRemoved(positionStart, itemCount)
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        notifyItemRangeChanged(positionStart, itemCount)
    }
}
