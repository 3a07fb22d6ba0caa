/*
 * A SwitchInfo value holding a user type and an optional PanelCallback, compared by both.
 */
package com.bilibili.bbq.jplayer.panel

import com.bilibili.bbq.core.switcher.bean.SwitchInfo

    class PropEntranceInfo(private val userType: Int, private val callback: PanelCallback?) : SwitchInfo() {

        fun getUserType(): Int {
            return userType
        }

        fun getCallback(): PanelCallback? {
            return callback
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PropEntranceInfo) return false
            // Two null callbacks count as equal.
            return userType == other.userType && callback == other.callback
        }

        override fun hashCode(): Int {
            // Combines the same two fields as equals: userType 2 with no callback hashes to 62.
            return 31 * userType + (callback?.hashCode() ?: 0)
        }

        override fun toString(): String {
            return "PropEntranceInfo(userType=$userType, callback=$callback)"
        }
    }
