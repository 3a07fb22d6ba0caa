/*
 * Wraps one picked video. bindItem builds a SelectItemViewModel from the source's view model and
 * attaches the delete callback, and release clears that model and drops the source.
 */
package app.common

class SelectItemAdapter : ItemBase {

    private var viewModel: SelectItemViewModel? = null
    var videoItem: VideoItemAdapter ?=null
    private set

    constructor()

    constructor(videItemVMAdapter: VideoItemAdapter) : this() {
        this.videoItem = videItemVMAdapter
    }

    /**
     * Yields null when nothing is bound or the model is not a VM; position is ignored.
     */
    fun <VM : BaseViewModel> getViewModel(clazz: Class<VM>, position: Int): VM? {
        var result: VM? = null
        try {
            if (viewModel!=null){
                result = clazz.cast(this.viewModel)
            }
        } catch (e: ClassCastException) {
            e?.printStackTrace()
        }

        return result
    }


    fun bindItem(videoItemVMAdapter: VideoItemAdapter, onDeleteAction: SelectItemViewModel.DeleteCallback) {
        // Binding is skipped until the source has run initViewModel.
        val vm = videoItemVMAdapter.videoViewModel ?: return
        viewModel = SelectItemViewModel(vm, this)
        viewModel?.setDeleteAction(onDeleteAction)
    }

    fun release(){
        viewModel?.reset()
        videoItem=null
    }

    fun getDuration():Long?{
        return viewModel?.duration?.get()
    }
}
