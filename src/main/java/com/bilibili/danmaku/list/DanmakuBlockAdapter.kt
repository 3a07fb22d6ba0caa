/*
 * Shows a danmaku block-word list as RecyclerView rows: a switch row, one row per blocked word, an
 * empty-state row and an error row with a retry button. The row kind comes from each wrapper's
 * `type`, which `getItemViewType` passes straight to `createItemHolder` and which
 * `bindItemWithPayloads` checks again. Toggling the switch saves the new state, calls
 * `switchChangeListener`, then re-binds every later row with a Boolean payload so word rows only
 * recolor. Deleting a word calls `removeWordListener`, drops the row and shows the empty-state row
 * once a single row remains; `addItem` removes that row again before appending.
 */
package com.bilibili.danmaku.list

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.common.BaseViewHolder
import app.common.R
import app.common.SimpleListAdapter2
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.core.extension.drawable
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.core.extension.withHeight
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.danmaku.bean.DanmakuBlockWord
import com.bilibili.danmaku.bean.DanmakuBlockWrapper

/**
 * 弹幕屏蔽词列表：开关、屏蔽词、空状态与错误状态
 */
open class DanmakuBlockAdapter(
    val context: Context,
    list: List<DanmakuBlockWrapper>?,
    private val videoId: Long,
    private val from: Int
) :
    SimpleListAdapter2<DanmakuBlockWrapper>(list) {

    /**
     * Switch state cached for word rows; set when the type-0 row binds and on every toggle, so
     * word rows bound earlier get the default false colors.
     */
    private var switchChecked: Boolean = false
    /**
     * All three callbacks are lateinit and must be assigned before the user can toggle, delete or
     * retry, or Kotlin throws on access.
     */
    lateinit var switchChangeListener: (isOpen: Boolean) -> Unit
    lateinit var removeWordListener: (word: DanmakuBlockWord) -> Unit
    lateinit var errorRetryListener: () -> Unit

    open val blockLayout: Int by lazy { R.layout.bbq_item_danmaku_block }
    open val blockSwitchLayout: Int by lazy { R.layout.bbq_item_danmaku_block_switch }
    /**
     * Word rows use the enable color and drawable while blocking is on and the disable pair while
     * it is off; subclasses may override any of them.
     */
    open val enableTextColor: Int by lazy { Color.parseColor("#161418") }
    open val disableTextColor: Int by lazy { Color.parseColor("#CCCCCC") }
    open val enableCloseDrawable: Drawable by lazy {
        context.drawable(
            R.drawable.bbq_ic_danmu_block_dele
        )!!
    }
    open val disableCloseDrawable: Drawable by lazy {
        context.drawable(
            R.drawable.bbq_ic_danmu_block_dele
        )!!
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindItemWithPayloads(holder, position, payloads)
    }

    /**
     * View type 0 is the switch, 1 a word, 2 the empty state, and any other value the error view
     * with retry.
     */
    open fun createItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> {
                val holder = BaseViewHolder(
                    LayoutInflater.from(context).inflate(blockSwitchLayout, parent, false)
                )
                val switchView = holder.findViewById<SwitchCompat>(R.id.block_switch)
                // Enabled only when the account service reports a user id above zero; checked once
                // per inflated holder, not on each bind.
                switchView.isEnabled = AccountService.getInstance().getUserId() > 0
                holder
            }
            1 -> {
                val holder = BaseViewHolder(
                    LayoutInflater.from(context).inflate(blockLayout, parent, false)
                )
                // The listener keeps the holder, not a position, and reads the current adapter
                // position on each click.
                holder.findViewById<View>(R.id.delete_view).setOnClickListener(
                    DeleteClickListener(holder)
                )
                holder
            }
            2 -> {
                BaseViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.bbq_item_empty_block, parent, false)
                )
            }
            else -> {
                val holder = BaseViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.bbq_state_danmaku_block_error_view, parent, false)
                )
                holder.findViewById<View>(R.id.error_retry_view).setOnClickListener {
                    errorRetryListener()
                }
                holder
            }
        }
    }

    open fun bindItem(holder: BaseViewHolder, position: Int) {
        bindItemWithPayloads(holder, position, emptyList())
    }

    /**
     * An empty payload list means a full bind; a non-empty one comes from the switch toggle and
     * carries the new state as its first element.
     */
    open fun bindItemWithPayloads(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        val blockItem = getItems()[position]
        if (blockItem.type == 0) {
            switchChecked = getItems()[position].state
            val switchView = holder.findViewById<SwitchCompat>(R.id.block_switch)
            // Detaching the listener first stops the programmatic `isChecked` below from firing
            // the callback and its tracking event.
            switchView.setOnCheckedChangeListener(null)
            switchView.isChecked = switchChecked
            switchView.setOnCheckedChangeListener(SwitchCheckedListener(position))
        } else if (blockItem.type == 1) {
            if (payloads.isEmpty()) {
                // 初始化屏蔽列表状态
                if (switchChecked) {
                    holder.findViewById<TextView>(R.id.block_text).setTextColor(enableTextColor)
                    holder.findViewById<ImageView>(R.id.delete_view).setImageDrawable(enableCloseDrawable)
                } else {
                    holder.findViewById<TextView>(R.id.block_text).setTextColor(disableTextColor)
                    holder.findViewById<ImageView>(R.id.delete_view).setImageDrawable(disableCloseDrawable)
                }
                // A null word gives the text view null text.
                holder.findViewById<TextView>(R.id.block_text).text = getItems()[position].word?.content
            } else {
                // 监听开关，更新屏蔽列表状态
                val isChecked = payloads[0] as Boolean
                // Only colors change here; the word text stays as last fully bound.
                if (isChecked) {
                    holder.findViewById<TextView>(R.id.block_text).setTextColor(enableTextColor)
                    holder.findViewById<ImageView>(R.id.delete_view).setImageDrawable(enableCloseDrawable)
                } else {
                    holder.findViewById<TextView>(R.id.block_text).setTextColor(disableTextColor)
                    holder.findViewById<ImageView>(R.id.delete_view).setImageDrawable(disableCloseDrawable)
                }
            }
        }
        // Empty and error rows get heights taken from the screen height so they fill the area
        // under the list header.
        if (blockItem.type == 2) {
            holder.itemView.withHeight(getTopOffsetLarge().toInt())
        }
        if (blockItem.type == 3) {
            holder.itemView.withHeight(getTopOffsetSmall().toInt())
        }
    }

    open fun getTopOffsetLarge(): Float {
        val dm = context.resources.displayMetrics
        // `heightPixels * 3 / 4` is integer math, so 1999 px gives 1499; if `dp2px(240F)` were
        // 720, the height would be 779.
        return dm.heightPixels * 3 / 4 - context.dp2px(240F)
    }

    open fun getTopOffsetSmall(): Float {
        val dm = context.resources.displayMetrics
        return dm.heightPixels * 3 / 4 - context.dp2px(156F)
    }

    override fun getItemViewType(position: Int): Int {
        return getItems()[position].type
    }


    /**
     * A trailing empty-state row is dropped before appending, so a new word never sits under the
     * empty message.
     */
    override fun addItem(item: DanmakuBlockWrapper) {
        val items = getItems()
        if (items.isNotEmpty()) {
            val lastItem = items.last()
            if (lastItem.type == 2) {
                removeItem(getItems().size - 1)
            }
        }
        super.addItem(item)
    }


    /**
     * Holds the position it was bound at and writes the new state into that wrapper.
     */
    private inner class SwitchCheckedListener(private val position: Int) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            getItems()[position].state = isChecked
            switchChecked = isChecked
            switchChangeListener.invoke(isChecked)
            // Index 0 is skipped as the switch row itself; every other row, including empty or
            // error rows, is re-bound with the Boolean payload.
            getItems().forEachIndexed { index, _ ->
                if (index > 0){
                    notifyItemChanged(index, isChecked)
                }
            }

            trackEvent("bbq.danmu-list.blockwords.btn.click", EventType.EVENT_TYPE_CLICK){
                setArgs5 {videoId}
                setArgs6 {from}
                setArgs7 {
                    // Tracking arg 7 is 1 for switching on and 2 for switching off.
                    if (isChecked) 1 else 2
                }
            }
        }
    }

    private inner class DeleteClickListener(val holder: BaseViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            val position = holder.adapterPosition
            // adapterPosition is negative once the holder is detached, so a tap in that
            // moment does nothing.
            if (position >= 0 && position <= itemCount - 1) {
                val blockWord = getItems()[position].word
                // The word must be non-null for type-1 rows; the callback runs before the row is
                // removed.
                removeWordListener.invoke(blockWord!!)
                removeItem(position)
                // One row left after removal means only the switch row is left, so an empty-state
                // wrapper of type 2 is appended.
                if (itemCount == 1) {
                    addItem(
                        DanmakuBlockWrapper(
                            2,
                            true,
                            null
                        )
                    )
                }

                trackEvent("bbq.danmu-list.blockwords.delete.click", EventType.EVENT_TYPE_CLICK){
                    setArgs5 {videoId}
                    setArgs6 {from}
                }
            }
        }
    }

}
