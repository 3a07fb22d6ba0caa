// Stand-in for androidx.lifecycle:lifecycle-runtime-ktx's lifecycleScope (not on Maven Central):
// a main-thread coroutine scope that is cancelled when the owner's lifecycle is destroyed.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

private class LifecycleCoroutineScope(private val lifecycle: Lifecycle) : CoroutineScope, LifecycleEventObserver {
    /**
     * The library's lifecycleScope uses Dispatchers.Main.immediate, but with this stub's
     * Dispatchers.Main, a coroutine launched on the main thread starts later rather than at once.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}

private val scopes = java.util.WeakHashMap<Lifecycle, CoroutineScope>()

val LifecycleOwner.lifecycleScope: CoroutineScope
    get() = synchronized(scopes) {
        scopes.getOrPut(lifecycle) {
            LifecycleCoroutineScope(lifecycle).also { scope ->
                if (lifecycle.currentState <= Lifecycle.State.DESTROYED) scope.coroutineContext.cancel()
                else Dispatchers.Main.dispatch(scope.coroutineContext, Runnable { lifecycle.addObserver(scope) })
            }
        }
    }
