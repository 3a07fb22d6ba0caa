/*
 * Shows search words as tappable tags, each with a delete icon. The word text is set only on a
 * full bind with an empty payload. Both click listeners are set on every bind and pass the
 * listener the bean and the position from that bind. Taps go through DebouncedClickListener2's
 * onSingleClick.
 */
package app.common

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bbq.editor.bgm.bean.BgmSearchHotWordBean

/**
 * 热门搜索Adapter
 */
class HotWordAdapter(context: Context, val listener: HotWordListener?) : ContextListAdapter<BgmSearchHotWordBean>(context, ArrayList<BgmSearchHotWordBean>()) {

    interface HotWordListener {
        fun onWordClick(bean: BgmSearchHotWordBean, position: Int)
        fun onWordDelete(bean: BgmSearchHotWordBean, position: Int)
    }

    override fun getItemLayout(): Int = R.layout.bbq_editor_bgm_item_history
    override fun bindItem(holder: ViewHolder, position: Int, bean: BgmSearchHotWordBean?, payload: List<Any>) {
        bean?.let {
            if (payload.isEmpty()) {
                holder.findView<TextView>(R.id.tag_name).text = it.word
            }
            holder.findView<TextView>(R.id.tag_name).setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    listener?.onWordClick(it, position)
                }
            })
            holder.findView<ImageView>(R.id.tag_delete).setOnClickListener(object : DebouncedClickListener2() {
                override fun onSingleClick(v: View?) {
                    listener?.onWordDelete(it, position)
                }
            })
        }
    }
}
