package app.common

/**
 * this class use to support dynamic bind different view model  to different layout
 */
open class BaseViewModel {
    /** The object the view model works in (its context), shared with the view models built from it. */
    private var value: Any? = null

    constructor()

    constructor(value: Any?) {
        this.value = value
    }

    constructor(parent: BaseViewModel?) {
        this.value = parent?.value
    }

    protected open fun getValue(): Any? = value

    protected open fun getContext(): Any? = value
}
