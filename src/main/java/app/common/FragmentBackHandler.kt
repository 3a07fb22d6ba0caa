/*
 * Offers a back press to the activity's fragments, stopping at the first visible BackHandleable
 * that consumes it.
 */
package app.common

import androidx.fragment.app.FragmentActivity

fun FragmentActivity.handleBackPress(): Boolean {
    val fragments = supportFragmentManager.fragments
    // Walks the list backwards, so the last fragment in the list is asked first.
    for (index in fragments.indices.reversed()) {
        val fragment = fragments[index]
        if (fragment is BackHandleable && fragment.isVisible && fragment.handleBackPressed()) {
            return true
        }
    }
    return false
}
