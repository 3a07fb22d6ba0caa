/*
 * Item animator using the given interpolator whose remove animations take zero time, so removed
 * items disappear at once.
 */
package com.bilibili.bbq.tag

import android.view.animation.Interpolator
import androidx.recyclerview.widget.RecyclerView
import app.common.InterpolatedItemAnimator

internal class InterestTagItemAnimator(interpolator: Interpolator) : InterpolatedItemAnimator(interpolator) {

    override fun getRemoveDuration(holder: RecyclerView.ViewHolder?): Long {
        return 0L
    }
}
