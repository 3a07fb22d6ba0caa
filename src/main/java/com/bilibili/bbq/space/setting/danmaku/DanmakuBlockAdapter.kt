/*
 * Fits the shared danmaku block list to this app's look. It supplies its own item and switch
 * layouts, text colors and close icons, and sets two top offsets from the screen height. After the
 * base binding, it adds touches to each row by item type. The colors and drawables are lazy, so
 * each is resolved on first access, not when the adapter is built.
 */
package com.bilibili.bbq.space.setting.danmaku

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import app.common.BaseViewHolder
import app.common.R
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.core.extension.dp2px
import com.bilibili.bbq.core.extension.drawable
import com.bilibili.danmaku.bean.DanmakuBlockWrapper
import com.bilibili.lib.router.Router

internal class DanmakuBlockAdapter(context: Context, list: List<DanmakuBlockWrapper>?) :
        com.bilibili.danmaku.list.DanmakuBlockAdapter(context, list, 0, 2) {

    override val blockLayout: Int = R.layout.bbq_item_setting_danmaku_block

    override val blockSwitchLayout: Int = R.layout.bbq_item_setting_danmaku_block_switch

    override val enableTextColor: Int by lazy { Color.parseColor("#2C2F35") }

    override val disableTextColor: Int by lazy { Color.parseColor("#3A3A42") }

    override val enableCloseDrawable: Drawable by lazy {
        // The !! throws if the drawable can't be loaded, and it does so at first access rather
        // than at construction.
        context.drawable(R.drawable.bbq_ic_danmu_dele_black_on)!!
    }

    override val disableCloseDrawable: Drawable by lazy {
        context.drawable(R.drawable.bbq_ic_danmu_dele_black_off)!!
    }

    override fun getTopOffsetLarge(): Float {
        val metrics = context.resources.displayMetrics
        // Screen height minus 165dp. For example, if dp2px gives 495px for 165dp, a 2000px-tall
        // screen yields 1505.
        return metrics.heightPixels - context.dp2px(165f).toFloat()
    }

    override fun getTopOffsetSmall(): Float {
        val metrics = context.resources.displayMetrics
        // Same sum with 68dp, so this offset sits 97dp lower on the screen than the large one.
        return metrics.heightPixels - context.dp2px(68f).toFloat()
    }

    override fun bindItemWithPayloads(holder: BaseViewHolder, position: Int, payloads: List<Any>) {
        // The base binding runs first, so the per-type tweaks below are layered on top of it.
        super.bindItemWithPayloads(holder, position, payloads)
        val wrapper = getItems()[position]
        val type = wrapper.type
        when {
            // Only the first matching branch runs. Other types, and type 0 with a logged-in user,
            // get no extra setup here.
            type == 0 && AccountService.getInstance().userId <= 0 -> {
                // not logged in: tapping the mask opens the login page
                holder.findViewById<View>(R.id.mask_view).setOnClickListener {
                    Router.getGlobal().with(context).setRequestCode(1001).open("activity://bbq/login")
                }
            }
            type == 2 -> {
                // The !! throws if this item layout has no empty_icon view.
                holder.itemView.findViewById<View>(R.id.empty_icon)!!.alpha = 0.15f
            }
            type == 3 -> {
                holder.findViewById<View>(R.id.image_view_wrapper).alpha = 0.15f
            }
        }
    }
}
