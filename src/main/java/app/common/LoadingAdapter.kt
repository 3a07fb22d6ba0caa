/*
 * Models one optional footer row whose presence and look follow a small state machine. HIDDEN
 * means zero items, and any other state means one item of view type 3. setState reports the row's
 * insertion or removal to its observer and pushes a matching type into the StateViewModel.
 */
package app.common

class LoadingAdapter : ObservableListAdapter {
    private var viewModel: StateViewModel? = null
    private var state: Int = STATE_HIDDEN

    /**
     * With this constructor viewModel stays null, so getViewModel returns null and setState only
     * reports row changes.
     */
    constructor()

    constructor(listener: StateViewModel.StateListener) {
        viewModel = StateViewModel()
        viewModel?.listener = listener
    }

    override fun <VM : BaseItemViewModel> getViewModel(clazz: Class<VM>, position: Int): VM? {
        try {
            return clazz.cast(viewModel)
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

        return null
    }

    override val itemCount: Int
        get() {
            return if (state != STATE_HIDDEN)    1 else  0
        }

    /**
     * The state is stored before notifying, so observers that read itemCount see the new count.
     * For example, HIDDEN to LOADING inserts at 0, while LOADING to END sends no row event and
     * only updates count.
     */
    fun setState(state: Int) {
        val old = this.state
        if (old != state) {
            this.state = state
            if (old == STATE_HIDDEN) {
                notifyItemRangeInserted(0, 1)
            } else if (state == STATE_HIDDEN) {
                notifyItemRangeRemoved(0, 1)
            }

            if (state == STATE_LOADING) {
                viewModel?.count?.set(StateViewModel.typeOne)
            } else if (state == STATE_ERROR) {
                viewModel?.count?.set(StateViewModel.typeTwo)
            } else if (state == STATE_END) {
                viewModel?.count?.set(StateViewModel.typeThree)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 3
    }

    companion object {
        private val STATE_HIDDEN = 1
        private val STATE_LOADING = 2
        private val STATE_ERROR = 3
        private val STATE_END = 4

        fun getStateHidden(): Int {
            return STATE_HIDDEN
        }

        fun getStateLoading(): Int {
            return STATE_LOADING
        }

        fun getStateError(): Int {
            return STATE_ERROR
        }

        fun getStateEnd(): Int {
            return STATE_END
        }
    }
}
