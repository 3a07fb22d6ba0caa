/*
 * Sets the device fingerprint values buvidLocal and buvidServer after start() is called. If the
 * config enables it, start() queues InitTask. InitTask reads buvidLocal from EnvironmentManager,
 * regenerates it on the main process when it is missing, blank or the device check fails, and then
 * sets both fields under the write lock. On the main process it then queues SyncServerTask, which
 * sends buvidLocal and `data` to FingerprintSyncer and keeps the returned buvidServer. `data` is
 * shared by both tasks: it is built during generation, or otherwise inside the sync task.
 */
package com.bilibili.lib.biliid.internal.fingerprint

import android.net.Uri
import android.os.Build
import com.bilibili.lib.biliid.internal.fingerprint.data.FingerprintDataFactory
import com.bilibili.lib.biliid.utils.AppSession
import app.common.BackgroundExecutor
import app.common.BiliIdManager
import app.common.EnvironmentManager
import app.common.FingerprintData
import app.common.FingerprintGenerator
import app.common.FingerprintSyncer
import app.common.ForegroundTracker
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.jvm.JvmStatic
import tv.danmaku.android.log.BLog

/**
 * 描述: 实现设备指纹的初始化功能
 */
internal object Fingerprint {
    private const val TAG = "biliid.fingerprint"

    /**
     * 辅助指纹功能的启停
     */
    private val fingerprintEnabled: Boolean = AppSession.session()!!.config().isFingerprintEnabled()

    /**
     * 判断是否是主进程
     */
    private val isMainProcess = ForegroundTracker.isMainProcess()

    /**
     * Reading this before InitTask has run throws, because it is lateinit.
     */
    lateinit var buvidLocal: String //本地生成的指纹
    var buvidServer: String? = null //从服务端获取的指纹
    lateinit var data: FingerprintData

    /**
     * 读写锁
     **/
    private val rwLock = ReentrantReadWriteLock()
    private val readLock = rwLock.readLock()
    private val writeLock = rwLock.writeLock()

    @JvmStatic
    fun start() {
        if (fingerprintEnabled) {
            BLog.i(TAG, "Biliid fingerprint enabled.")
            // The work runs on a background executor, and start() returns without waiting for it.
            BackgroundExecutor.execute(3, InitTask)
        } else {
            BLog.i(TAG, "Biliid fingerprint disabled.")
        }

    }

    private object InitTask : Runnable {
        override fun run() {
            initFromEnv()
        }
    }

    /**
     * 先尝试读取环境中保存的buvidLocal
     * 为空或设备信息不一致时，在主进程本地生成；
     * 非主进程使用一个空字符串
     */
    private fun initFromEnv() {
        BLog.dfmt(TAG, "Start init fingerprint.")
        val env = EnvironmentManager.getInstance()
        var newBuvidLocal = env.buvidLocal
        // Either condition forces regeneration; a stored non-blank value is still recomputed when
        // isSameDevice fails.
        if (newBuvidLocal.isNullOrBlank()
            || !FingerprintGenerator.isSameDevice(env)
        ) {
            /**
             * 非主进程不计算指纹
             */
            if (isMainProcess) {
                BLog.dfmt(TAG, "No buvidLocal in env, calculate right now.")
                data = FingerprintDataFactory.create()
                newBuvidLocal = FingerprintGenerator.generateFingerprint(BiliIdManager.getInstance().deviceId, data)
                env.buvidLocal = newBuvidLocal
                //更新brand和model环境信息
                env.put("brand", Uri.encode(Build.BRAND))
                // Brand and model are stored Uri-encoded, next to the new buvidLocal.
                env.put("model", Uri.encode(Build.MODEL))
            } else {
                BLog.d(TAG, "Do not calculate buvidLocal on other process.")
                // Other processes keep an empty string and write nothing to the environment.
                newBuvidLocal = ""
            }
        }
        // Both fields are set inside the same write lock that the sync callback takes.
        writeLock.lock()
        try {
            buvidLocal = newBuvidLocal!!
            buvidServer = env.buvidServer
        } finally {
            writeLock.unlock()
        }
        BLog.vfmt(TAG, "Init fingerprint from env, buvidLocal=%s, buvidServer=%s.", buvidLocal, buvidServer)
        /**
         * 拿到数据之后，在主进程中同步到服务端
         */
        if (!isMainProcess) {
            // Only the main process goes on to the server sync.
            return
        }
        BackgroundExecutor.execute(2, SyncServerTask(env))
    }

    private class SyncServerTask(private val environment: EnvironmentManager) : Runnable {
        /**
         * 将本地指纹同步到服务端，同步时会返回服务端指纹
         * 必须在主进程调用
         */
        override fun run() {
            BLog.d(TAG, "Sync buvidServer on main process.")
            // When the environment already held a valid buvidLocal, generation was skipped and
            // `data` was never set, so it is built here.
            if (!::data.isInitialized) {
                data = FingerprintDataFactory.create()
            }
            FingerprintSyncer.syncFingerprint(buvidLocal, data) { newBuvidServer ->
                writeLock.lock()
                try {
                    buvidServer = newBuvidServer //当前进程无论是否成功收到返回，都要将新的buvidServer替换掉旧值
                } finally {
                    writeLock.unlock()
                }
                BLog.vfmt(TAG, "Update fingerprint from server, buvidServer=%s.", buvidServer)
                // After a failed sync, buvidServer in memory may be null while the environment
                // keeps its earlier value, which the next initFromEnv loads again.
                if (!newBuvidServer.isNullOrBlank()) {
                    //成功收到服务端回传指纹，才需要更新环境信息
                    environment.buvidServer = newBuvidServer!!
                }
            }
        }
    }

}
