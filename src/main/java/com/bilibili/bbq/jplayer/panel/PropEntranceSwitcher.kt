/*
 * Sets up the prop entrance for one of two @SwitchMethod groups; each group stores in property a
 * PropEntranceInfo whose callback routes through Router. The group marked IsDefault opens the
 * effect list activity with the effect id and name. The other group opens the sticker-effect
 * editor action with the id only. The callbacks read ctx, id and name when onAction runs, not when
 * they are built.
 */
package com.bilibili.bbq.jplayer.panel

import android.content.Context
import com.bilibili.bbq.core.switcher.annotation.SwitchAnnotation
import com.bilibili.bbq.core.switcher.annotation.SwitchMethod
import com.bilibili.bbq.core.switcher.bean.SwitchInfo
import com.bilibili.bbq.core.switcher.switcher.BaseSwitcher
import com.bilibili.lib.router.Router

@SwitchAnnotation(
    Id = 467439199320903681
)
class PropEntranceSwitcher(
    val ctx: Context, val id: Long = 0,
    val name: String = ""
) :
    BaseSwitcher<PropEntranceInfo>() {

    val ROUTE_ACTIVITY_EFFECT = "activity://bbq/effect_list"
    val ROUTE_ACTION_EFFECT = "action://editor/sticker-effect/"

    @SwitchMethod(
        Id = 467439199320924161,
        IsDefault = true
    )
    private fun initControlGroup(switch: SwitchInfo) {
        // The first argument differs by group: 1 here and 2 in the experimental group.
        property = PropEntranceInfo(1, object : PanelCallback {
            override fun onAction() {
                Router.getGlobal().with(ctx)
                    .withLong("effectID", id)
                    .withString("effectName", name)
                    .open(ROUTE_ACTIVITY_EFFECT)
            }
        })
    }

    @SwitchMethod(
        Id = 467439199320903682
    )
    private fun initExperimentalGroup(switch: SwitchInfo) {
        property = PropEntranceInfo(2, object : PanelCallback {
            override fun onAction() {
                Router.getGlobal().with(ctx).withLong("effectID", id).open(
                    ROUTE_ACTION_EFFECT
                )
            }
        })
    }
}
