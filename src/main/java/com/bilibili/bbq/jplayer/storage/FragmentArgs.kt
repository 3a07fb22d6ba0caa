/*
 * Keeps fragment argument bundles in a process-wide store outside Fragment.arguments, keyed by the
 * fragment's hashCode, and drops each entry when that fragment's lifecycle reports ON_DESTROY.
 * setArgumentExt writes an entry, getArgumentExt reads it, and the FragmentArgs object exposes
 * both to callers that pass the fragment explicitly. The file also maps an InvokerParam type code
 * to a page-source string.
 */
package com.bilibili.bbq.jplayer.storage

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Created on first use; an entry lives from the first setArgumentExt call for a fragment until
 * that fragment's ON_DESTROY.
 */
private val fragmentStateArray by lazy { SparseArray<FragmentState>() }

/**
 * The first call for a fragment creates its state and registers one observer; later calls
 * overwrite that state in place, so a fragment never gets a second observer. A null bundle is
 * stored as null.
 */
fun Fragment.setArgumentExt(bundle: Bundle?, activity: FragmentActivity? = null) {
    val fragmentId = hashCode()
    var fragmentState = fragmentStateArray[fragmentId]
    val ac = activity ?: this.activity
    // Falls back to 0 when no activity is passed and the fragment is not attached yet, as in
    // SingleVideoFragment.newInstance.
    val activityId = ac?.hashCode() ?: 0
    if (fragmentState != null) {
        fragmentState.update(fragmentId, activityId, bundle)
    } else {
        fragmentState = FragmentState(fragmentId, activityId, bundle)
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.lifecycle.removeObserver(this)
                    fragmentStateArray.remove(fragmentId)
                }
            }
        })
    }
    // Runs on both branches; for an existing entry it puts back the same object that was just
    // updated.
    fragmentStateArray.put(fragmentId, fragmentState)
}

/**
 * Returns null if nothing was ever set for this fragment or its entry was removed on destroy.
 */
fun Fragment.getArgumentExt(): Bundle? {
    val current = fragmentStateArray[hashCode()]
    return current?.args
}


fun Fragment.setArgument(bundle: Bundle?) = setArgumentExt(bundle)

/**
 * The same store for callers that name it: FragmentArgs.setArgument(fragment, args).
 */
object FragmentArgs {
    @JvmStatic
    @JvmOverloads
    fun setArgument(fragment: Fragment, bundle: Bundle?, activity: FragmentActivity? = null) =
        fragment.setArgumentExt(bundle, activity)

    @JvmStatic
    fun getArgument(fragment: Fragment): Bundle? = fragment.getArgumentExt()
}

/**
 * 根据不同的type 范围分区
* */
fun InvokerParam.typeToFrom():String{
    // Unlisted codes fall to "general-player", the same as 0; for example, 4 and 256 both give
    // "search-results-player".
    when (type){
        32768 -> return "followfullscreen"
        2 -> return "rcmd"
        64                                                 //发现
         -> return "discover-player"
        16                                                 //关注
        -> return "follow"
        128 -> return "topic-player"                       //topic
        0 -> return "general-player"
        16384 -> return "item-player"
        1024 -> return "favorite-player"                   // 收藏
        2048 -> return "music-player"                      //音乐
        1 -> return "spaces-player"                        //空间
        4, 256 -> return "search-results-player"           //搜索结果页
        4096 -> return "category-player"                   //分区
        8192 -> return "longvideo-player"
        8, 32, 512 -> return  "message-player"

        else
         -> return "general-player"
    }
}
