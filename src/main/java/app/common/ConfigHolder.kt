/*
 * Holds one ConfigSource and forwards every property read to it, so each read goes to the current
 * source and no value is copied here.
 */
package app.common

object ConfigHolder {
    interface ConfigSource {
        val appKey: String
        val appSecret: String
        val appChannel: String
        val firstLaunchTime: Long
        val sessionStartTime: Long
    }

    /**
     * Reading any property before setDelegate throws UninitializedPropertyAccessException, and
     * isDelegateSet lets callers check first.
     */
    private lateinit var delegate: ConfigSource

    fun isDelegateSet() = this::delegate.isInitialized

    /** Set once by the app's start (BaseInitDelegate); reports are built only after it. */
    @JvmStatic
    fun setDelegate(source: ConfigSource) {
        delegate = source
    }

    val appKey: String
        get() = delegate.appKey
    val appSecret: String
        get() = delegate.appSecret
    val appChannel: String
        get() = delegate.appChannel
    val firstLaunchTime: Long
        get() = delegate.firstLaunchTime
    val sessionStartTime: Long
        get() = delegate.sessionStartTime
}
