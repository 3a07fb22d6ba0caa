/*
 * Contract for a panel part that binds itself to views in a container.
 */
package com.bilibili.bbq.jplayer.panel

import android.view.ViewGroup

interface IChip {
    fun initView(container: ViewGroup)
}
