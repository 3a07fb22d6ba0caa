/*
 * Declares the single action callback that PropEntranceInfo carries.
 */
package com.bilibili.bbq.jplayer.panel

    interface PanelCallback {
        fun onAction()
    }
