/*
 * A shared dialog click listener whose onClick takes no action.
 */
package app.common

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
