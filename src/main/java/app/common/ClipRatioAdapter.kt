/*
 * Binds each clip ratio to a row with an icon and a title. The selected ratio shows its selected
 * icon and bbq_yellow text, and the others show their unselected icon and white_alpha60 text.
 */
package app.common

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat

class ClipRatioAdapter(context: Context, list: List<ClipRatios.ClipRatio>):LayoutBindingAdapter<ClipRatios.ClipRatio>(context,list) {
    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_item_clip_ratio
    }

    override fun bindItem(
            holder: BaseViewHolder,
            pos: Int,
            item: ClipRatios.ClipRatio,
            payload: List<Any>
    ) {
        val context = holder.itemView.context
        val icon = holder.findViewById<ImageView>(R.id.ratioIcon)
        val title = holder.findViewById<TextView>(R.id.ratioTitle)
        title.setText(item.title)
        // Selection is read from the item on every bind and the adapter keeps none of its own, so
        // changing the selection means updating isSelected and rebinding.
        if (item.isSelected) {
            icon.setImageDrawable(ContextCompat.getDrawable(context,item.selectedResId))
            title.setTextColor(ContextCompat.getColor(context,R.color.bbq_yellow))
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(context,item.unselectedResId))
            title.setTextColor(ContextCompat.getColor(context,R.color.white_alpha60))
        }
    }
}
