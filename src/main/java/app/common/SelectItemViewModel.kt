/*
 * Holds a duration and image URL copied once from a VideoItemViewModel, so later changes to the
 * source do not show up here. A click on its view becomes a delete request that carries its owning
 * SelectItemAdapter.
 */
package app.common

import android.view.View
import androidx.databinding.ObservableField
import androidx.databinding.ObservableLong
import tv.danmaku.android.log.BLog

class SelectItemViewModel : BaseViewModel {

    val duration = ObservableLong()
    val imageUrl = ObservableField<String>()


    protected var selectItemAdapter: SelectItemAdapter? = null
        private set
    protected var deleteAction:DeleteCallback ? = null
        private set

    /**
     * Does nothing until setDeleteAction has been called, and the result is always null.
     */
    val clickHandler: ValueConverter<View, Void> = object : ValueConverter<View,  Void>() {
            override fun convert(params: View): Void? {
                if (deleteAction !=  null) {
                    deleteAction?.onDelete(selectItemAdapter)
                }
                return null
            }
        }


    constructor()

    constructor(videoItemViewModel: VideoItemViewModel, selectItemVMAdapter: SelectItemAdapter) : this() {
        duration.set(videoItemViewModel.duration.get())
        imageUrl.set(videoItemViewModel.imageUri.get())
        this.selectItemAdapter = selectItemVMAdapter
        BLog.e("xxx","duration="+duration.get())
        BLog.e("xxx","imageUrl="+imageUrl.get())
    }

    fun setDeleteAction(deleteAction: DeleteCallback) {
        this.deleteAction = deleteAction
    }

    /**
     * Sets duration to 0 and the URL to empty; the adapter and callback stay attached.
     */
    fun reset(){
        duration.set(0)
        imageUrl.set("")
    }

    interface DeleteCallback{
        fun onDelete(item:ItemBase?)
    }

}
