/*
 * Minimal list model that holds at most one DataObserver and forwards change events to it.
 * Subclasses supply item count, view types and typed view models, and they call the protected
 * notify methods after changing data.
 */
package app.common

abstract class ObservableListAdapter {
    companion object {
        /**
         * Sentinel for a position outside every item; SectionAdapter returns it from
         * getItemViewType.
         */
        private val NO_POSITION = -1

        fun getNoPosition(): Int {
            return NO_POSITION
        }
    }
    private var observer: DataObserver? = null

    /**
     * Replaces any earlier observer, since only one is kept.
     */
    fun registerObserver(ob: DataObserver) {
        this.observer = ob
    }

    fun unregisterObserver(ob: DataObserver) {
        // Identity check, so a stale observer cannot clear one registered after it.
        if (this.observer === ob) {
            this.observer = null
        }
    }

    protected fun notifyItemRangeInserted(positionStart: Int, itemCount: Int) {
        observer?.onItemRangeInserted(positionStart, itemCount)
    }

    protected fun notifyItemRangeRemoved(positionStart: Int, itemCount: Int) {
        observer?.onItemRangeRemoved(positionStart, itemCount)
    }

    protected fun notifyItemRangeChanged(positionStart: Int, itemCount: Int) {
        observer?.onItemRangeChanged(positionStart, itemCount)
    }

    protected fun notifyChanged() {
        observer?.onChanged()
    }

    abstract fun <VM : BaseItemViewModel> getViewModel(clazz: Class<VM>, position: Int): VM?

    abstract val itemCount: Int

    abstract fun getItemViewType(position: Int): Int

    interface DataObserver {
        fun onChanged()

        fun onItemRangeInserted(positionStart: Int, itemCount: Int)

        fun onItemRangeRemoved(positionStart: Int, itemCount: Int)

        fun onItemRangeChanged(positionStart: Int, itemCount: Int)
    }
}
