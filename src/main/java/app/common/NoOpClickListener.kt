/*
 * Dialog click listener with an empty body, for buttons needing no action.
 */
package app.common

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
