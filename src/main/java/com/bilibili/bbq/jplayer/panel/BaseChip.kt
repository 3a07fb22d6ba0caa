/*
 * Bridges a host fragment's lifecycle to overridable chip hooks. attach stores the fragment
 * weakly, observes its Lifecycle and registers FragmentCallbacks on its FragmentManager. Lifecycle
 * events map to the onXxxChip hooks, and view creation and destruction of that exact fragment map
 * to onViewCreated and onChipDetached. ON_DESTROY removes both registrations before onChipDestroy
 * runs, so attach must be called before any hook can fire.
 */
package com.bilibili.bbq.jplayer.panel

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleEventObserver
import java.lang.ref.WeakReference

/**
 * 提供简单的代理和回调
 * view 的绑定
 * context 的获取
 * fragment 生命周期的代理回调
 */
@SuppressLint("RestrictedApi")
abstract class BaseChip<T : Fragment> : LifecycleEventObserver {

    /**
     * Held weakly so the chip never keeps the fragment alive; fragment is null once it
     * is collected.
     */
    private var fragmentRef: WeakReference<T>? = null
    /**
     * Set only inside attach, which is also what registers the observer, so ON_DESTROY never reads
     * it uninitialized.
     */
    private lateinit var callback: FragmentCallbacks<T>

    val fragment: T?
        get() = fragmentRef?.get()

    val context: Context?
        get() = fragment?.context

    fun attach(fragment: T) {
        // Makes attach one-shot: a second call, even with another fragment, is ignored and keeps
        // the first binding.
        if (fragmentRef != null) {
            return
        }
        this.fragmentRef = WeakReference(fragment)
        this.callback = FragmentCallbacks(this)

        val lifecycle = fragment.lifecycle
        // A newly added observer is brought up to the current state, so attaching to an already
        // started fragment fires onCreateChip and onStartChip right away.
        lifecycle.addObserver(this)

        val fm = fragment.fragmentManager
        // Non-recursive, so only fragments directly in this manager report; if the fragment has no
        // manager yet, the view hooks are never wired.
        fm?.registerFragmentLifecycleCallbacks(callback, false)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                onCreateChip()
            }
            Lifecycle.Event.ON_START -> {
                onStartChip()
            }
            Lifecycle.Event.ON_RESUME -> {
                onResumeChip()
            }
            Lifecycle.Event.ON_PAUSE -> {
                onPauseChip()
            }
            Lifecycle.Event.ON_STOP -> {
                onStopChip()
            }
            Lifecycle.Event.ON_DESTROY -> {
                // Unregisters before the final hook so nothing calls back into a destroyed chip.
                val lifecycle = source.lifecycle
                lifecycle.removeObserver(this)
                val fm = fragment?.fragmentManager
                fm?.unregisterFragmentLifecycleCallbacks(callback)
                onChipDestroy()
            }
            else -> {
            }
        }
    }

    /**
     * Receives events for every fragment in the manager, hence the identity checks below.
     */
    private class FragmentCallbacks<T : Fragment>(val chip: BaseChip<T>) : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            if (chip.fragment == f) {
                chip.onViewCreated(v)
            }
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            if (chip.fragment == f) {
                chip.onChipDetached()
            }
        }
    }

    // callbacks

    protected open fun onViewCreated(container: View) {
    }

    protected open fun onCreateChip() {
    }

    protected open fun onStartChip() {
    }

    protected open fun onResumeChip() {
    }

    protected open fun onPauseChip() {
    }

    protected open fun onStopChip() {
    }

    protected open fun onChipDetached() {
    }

    protected open fun onChipDestroy() {
    }
}
