/*
 * Posts a sticky IntPair(1, 128) when a license dialog appears, using one shared stateless
 * instance.
 */
package app.common

import android.content.DialogInterface
import org.greenrobot.eventbus.EventBus

class LicenseShowListener : DialogInterface.OnShowListener{

    override fun onShow(dialog: DialogInterface?) {
        EventBus.getDefault().postSticky(IntPair(1, 128))
    }

    companion object {
        val instance = LicenseShowListener()
    }
}
