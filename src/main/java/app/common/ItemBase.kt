package app.common

/**
 * this class use to support dynamic bind different view model  to different layout
 * see [VideoItemAdapter] , [SelectItemAdapter]
 */
abstract class ItemBase {

    /**
     * Only one listener is held, so adding another replaces it.
     */
    private var listener: Listener? = null

    fun addListener(listener: Listener) {
        this.listener = listener
    }

    fun removeListener(listener: Listener) {
        // Compared by identity, so removal only clears the listener that is currently held.
        if (this.listener === listener) {
            this.listener = null
        }
    }

    interface Listener {

    }
}
