/*
 * Holds one fragment's stored argument bundle with its fragment and activity hash codes; update
 * replaces all three, and only args is readable from outside.
 */
package com.bilibili.bbq.jplayer.storage

import android.os.Bundle

class FragmentState(private var fragmentId: Int, private var activityId: Int, args: Bundle?) {
    var args: Bundle? = args
        private set

    fun update(fragmentId: Int, activityId: Int, args: Bundle?) {
        this.fragmentId = fragmentId
        this.activityId = activityId
        this.args = args
    }

}
