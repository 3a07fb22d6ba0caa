/*
 * Sends a play/pause tracking call to the aliased VideoEditTracker based on a fragment's concrete
 * type. Transition, effects and filter fragments each have their own call, with 1 on selection and
 * 0 on deselection. Any other fragment sends nothing, and the remaining methods take no action.
 */
package app.common

import androidx.fragment.app.Fragment
import app.common.EventReporter as VideoEditTracker

class FragmentEventReporter {

    fun reportFragmentSelected(fragment: Fragment, pos: Long) {
        // The type checks run in this order and only the first match reports.
        if (fragment is TransitionFragment) {
            VideoEditTracker.trackTransferPlayPause(1)
        } else if (fragment is EffectsFragment) {
            VideoEditTracker.trackEffectPlayPause(1)
        } else if (fragment is FilterFragment) {
            VideoEditTracker.trackFilterPlayPause(1)
        }
    }

    fun reportFragmentDeselected(fragment: Fragment) {
        if (fragment is TransitionFragment) {
            VideoEditTracker.trackTransferPlayPause(0)
        } else if (fragment is EffectsFragment) {
            VideoEditTracker.trackEffectPlayPause(0)
        } else if (fragment is FilterFragment) {
            VideoEditTracker.trackFilterPlayPause(0)
        }
    }

    fun onEmpty() {
    }

    fun isEnabled(): Boolean {
        return false;
    }

    fun onTimeChanged(progress: Long) {
    }

    fun onRangeUpdated(startTime: Long, endTime: Long) {
    }
}
