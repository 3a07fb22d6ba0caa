/*
 * Holds the process-wide Application, a lazily resolved process name, a key-value store of globals
 * and one lifecycle dispatcher that passes Activity events on to registered callbacks and
 * listeners. attach registers that dispatcher with the Application. Attaching a different
 * Application moves the dispatcher to it and wipes the dispatcher's state and the globals. Before
 * attach, getApplication asks ActivityThread on the main thread instead. The process name comes
 * from ActivityThread, then from /proc/self/cmdline, then from the package name.
 */
package com.bilibili.base

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.app.Application.ActivityLifecycleCallbacks
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.os.TraceCompat
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 业务层的上下文对象
 */
object AppContext {

  /**
   * Set only by attach; while null, getApplication falls back to ActivityThread.
   */
  private var currentApplication: Application? = null

  /**
   * Attaching the same instance again does nothing; attaching a new one also drops every
   * registered callback, so callers must register again afterwards.
   */
  @JvmStatic
  fun attach(app: Application) {
    val currentApp = currentApplication
    if (currentApp == null) {
      app.registerActivityLifecycleCallbacks(lifecycleDispatcher)
      currentApplication = app
    } else if (currentApp !== app) {
      // Unregister first so the old Application stops changing the counts, then clear the counts,
      // callbacks, listeners and globals before switching over.
      currentApp.unregisterActivityLifecycleCallbacks(lifecycleDispatcher)
      lifecycleDispatcher.reset()
      globals.reset()
      Log.w(
        "BiliContext",
        "re-attach application! replace `$currentApp` to `$app`"
      )
      app.registerActivityLifecycleCallbacks(lifecycleDispatcher)
      currentApplication = app
    }
  }

  @JvmStatic
  fun getAppContext(): Application? = getApplication()

  @JvmStatic
  fun getApplication(): Application? {
    // Prefers the attached instance; otherwise runs on the main thread, and any failure there
    // yields null.
    return currentApplication ?: blockOnMainThread { runCatching { ActivityThread.currentApplication() }.getOrNull() }
  }

  /**
   * 当前进程名（首次访问时解析）
   */
  private val myProcessName: String by lazy {
    // Computed once, on first access, under lazy's default synchronized mode.
    resolveProcessName()
  }

  /**
   * 返回当前进程名
   */
  @JvmStatic
  fun getMyProcessName2(): String = myProcessName

  /**
   * Reading through globals creates the store on first use.
   */
  @JvmStatic
  fun hasGlobal(key: String) = globals.has(key)

  /**
   * 全局的 对象存储区域
   */
  private val globals: AppGlobals by lazy { AppGlobals() }

  /**
   * The cast is unchecked, so a wrong T is not caught here; the failure shows up where the caller
   * uses the value as that type.
   */
  @JvmStatic
  @Throws(ClassCastException::class)
  fun <T> getGlobal(name: String): T? {
    return globals.get(name) as T?
  }

  @JvmStatic
  fun <T : Any> putGlobal(name: String, o: T) {
    return globals.put(name, o)
  }

  /**
   * activity 的生命周期感知
   */
  private val lifecycleDispatcher: ActivityLifecycleDispatcher = ActivityLifecycleDispatcher()

  @JvmStatic
  fun registerActivityCallbacks(callbacks: ActivityLifecycleCallbacks?) {
    lifecycleDispatcher.addCallback(callbacks)
  }

  @JvmStatic
  fun unregisterActivityCallbacks(callbacks: ActivityLifecycleCallbacks?) {
    lifecycleDispatcher.removeCallback(callbacks)
  }

  /**
   * Each step's failure falls through to the next: ActivityThread's name, then the command line,
   * then getPackageName.
   */
  private fun resolveProcessName() = runCatching {
    blockOnMainThread {
      ActivityThread.currentActivityThread().processName
    }
  }.getOrElse {
    runCatching {
      // cmdline holds NUL-terminated arguments; the text before the first 0 byte is the process
      // name, e.g. "com.example:push". If no 0 byte is found in the buffer, indexOf returns -1,
      // String throws, and the package name is used.
      FileInputStream(File("/proc/self/cmdline")).use { file ->
        val lineBuf = ByteArray(2048)
        file.read(lineBuf)
        if (lineBuf.isNotEmpty()) {
          String(lineBuf, 0, lineBuf.indexOf(0))
        } else {
          getPackageName()
        }
      }
    }.getOrElse {
      getPackageName()
    }
  }

  /**
   * Shared by runOnMainThread and blockOnMainThread to post work to the main looper.
   */
  val mainHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
  }

  /**
   * 进程名中不含 ':' 即为主进程
   */
  val isMainProcess: Boolean by lazy(LazyThreadSafetyMode.NONE) {
    // "com.example" gives true and "com.example:push" gives false. NONE mode may compute the value
    // twice on concurrent first reads, which is harmless because myProcessName never changes.
    myProcessName.indexOf(':') == -1
  }

  /**
   * Keeps alive and started counts and the resumed Activity, then forwards each event to callbacks
   * first and listeners second.
   */
  class ActivityLifecycleDispatcher : ActivityLifecycleCallbacks {

    /**
     * Weak, so tracking the resumed Activity does not keep it from being collected.
     */
    @JvmField
    var resumedActivity: WeakReference<Activity>? = null
    /**
     * On resume, holds the class name of the previously resumed Activity; after that Activity is
     * destroyed, holds its own class name.
     */
    @JvmField
    var resumedActivityName: String? = null

    /**
     * Started minus stopped; aliveCount below is created minus destroyed.
     */
    private var startedCount = 0
    private var aliveCount = 0

    /**
     * Copy-on-write lets a callback unregister itself during dispatch without a
     * ConcurrentModificationException.
     */
    private val callbacks: MutableList<ActivityLifecycleCallbacks> = CopyOnWriteArrayList()
    private val listeners: MutableList<ActivityLifecycleListener> = CopyOnWriteArrayList()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      try {
        TraceCompat.beginSection("ALC onActivityCreated")
        // The count is raised before dispatch, so listeners see it: the first Activity reports 0
        // to 1.
        val oldCount = aliveCount
        aliveCount++
        for (callback in callbacks) {
          callback.onActivityCreated(activity, savedInstanceState)
        }
        for (listener in listeners) {
          listener.activityCreated(activity)
          listener.aliveCountChanged(activity, oldCount, aliveCount)
        }
      } finally {
        TraceCompat.endSection()
      }
    }

    override fun onActivityStarted(activity: Activity) {
      // Counted outside the try, so the value changes even if tracing fails.
      val oldCount = startedCount
      startedCount++
      try {
        TraceCompat.beginSection("ALC onActivityStarted")

        for (callback in callbacks) {
          callback.onActivityStarted(activity)
        }
        for (listener in listeners) {
          listener.activityStarted(activity)
          listener.startedCountChanged(activity, oldCount, startedCount)
        }
      } finally {
        TraceCompat.endSection()
      }
    }

    override fun onActivityResumed(activity: Activity) {
      // Read the old entry before replacing it; this is null for the first resume or if that
      // Activity was collected.
      resumedActivityName = resumedActivity?.get()?.let { it.javaClass.name }
      resumedActivity = WeakReference(activity)

      try {
        TraceCompat.beginSection("ALC onActivityResumed")

        for (callback in callbacks) {
          callback.onActivityResumed(activity)
        }
        for (listener in listeners) {
          listener.activityResumed(activity)
        }
      } finally {
        TraceCompat.endSection()
      }
    }

    override fun onActivityPaused(activity: Activity) {
      try {
        TraceCompat.beginSection("ALC onActivityPaused")
        for (callback in callbacks) {
          callback.onActivityPaused(activity)
        }
        for (listener in listeners) {
          listener.activityPaused(activity)
        }
      } finally {
        TraceCompat.endSection()
      }
    }

    override fun onActivityStopped(activity: Activity) {
      // A change from 1 to 0 means no Activity is started any more.
      val oldCount = startedCount
      startedCount--
      try {
        TraceCompat.beginSection("ALC onActivityStopped")
        for (callback in callbacks) {
          callback.onActivityStopped(activity)
        }
        for (listener in listeners) {
          listener.activityStopped(activity)
          listener.startedCountChanged(activity, oldCount, startedCount)
        }
      } finally {
        TraceCompat.endSection()
      }
    }

    override fun onActivityDestroyed(activity: Activity) {
      val oldCount = aliveCount
      aliveCount--
      try {
        TraceCompat.beginSection("ALC onActivityDestroyed")
        for (callback in callbacks) {
          callback.onActivityDestroyed(activity)
        }
        for (listener in listeners) {
          listener.activityDestroyed(activity)
          listener.aliveCountChanged(activity, oldCount, aliveCount)
        }
      } finally {
        TraceCompat.endSection()
      }
      // Only the tracked Activity clears the reference; other destroyed Activities leave it as it
      // is.
      resumedActivity?.let {
        if (activity === it.get()) {
          resumedActivityName = it.get()?.javaClass?.name
          it.clear()
        }
      }
    }

    /**
     * Only callbacks get this event, since the listener class has no matching hook.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      try {
        TraceCompat.beginSection("ALC onActivitySaveInstanceState")

        for (callback in callbacks) {
          callback.onActivitySaveInstanceState(activity, outState)
        }
      } finally {
        TraceCompat.endSection()
      }
    }

    fun addCallback(callbacks: ActivityLifecycleCallbacks?) {
      if (callbacks != null) {
        this.callbacks.add(callbacks)
      }
    }

    fun removeCallback(callbacks: ActivityLifecycleCallbacks?) {
      if (callbacks != null) {
        this.callbacks.remove(callbacks)
      }
    }

    /**
     * Zeroes both counts, forgets the resumed Activity and drops every callback and listener.
     */
    fun reset() {
      startedCount = 0
      aliveCount = startedCount
      resumedActivityName = null
      resumedActivity = null
      callbacks.clear()
      listeners.clear()
    }
  }

  /**
   * All hooks do nothing by default, so a subclass overrides only the ones it needs; the count
   * hooks get both the old and new value.
   */
  open class ActivityLifecycleListener {
    open fun activityCreated(activity: Activity) {}
    open fun activityStarted(activity: Activity) {}
    open fun activityResumed(activity: Activity) {}
    open fun activityPaused(activity: Activity) {}
    open fun activityStopped(activity: Activity) {}
    open fun activityDestroyed(activity: Activity) {}

    open fun startedCountChanged(activity: Activity, oldCount: Int, newCount: Int) {}
    open fun aliveCountChanged(activity: Activity, oldCount: Int, newCount: Int) {}
  }
}
