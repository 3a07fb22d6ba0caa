/*
 * Holds the device identity env in process-wide static state, loaded once from EnvStorage and
 * written back on request. Two PersistEnv objects are kept: env, which every setter and every
 * getter except getBuvid use, and publicEnv, which only getBuvid reads. init starts the load,
 * which runs either on the calling thread or on background handler 3; until it finishes, getters
 * return the fields of the blank default objects. persistAsync saves a snapshot of env from the
 * main process only, and all field access goes through one read-write lock.
 */
package com.bilibili.lib.biliid.internal.storage.external;

import android.text.TextUtils;

import app.common.BackgroundExecutor;
import app.common.ForegroundTracker;

import app.common.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Thread-safe cache of the persisted env, guarded by a read-write lock
 */
public class EnvCache {

    /**
     * Guards env, publicEnv and hasEnv: getters share the read lock so they can run together,
     * while setters and the load swap take the write lock.
     */
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Set once loadEnv finishes, even when nothing was stored, so later init calls return without
     * touching storage.
     */
    private static final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Blank default until loadEnv replaces it with the stored env.
     */
    private static PersistEnv env = new PersistEnv();
    private static PersistEnv publicEnv = new PersistEnv();
    /**
     * Whether a saved env was found on load
     */
    private static boolean hasEnv = false;

    /**
     * Can be called multiple times
     */
    public static void init() {
        ensureLoaded();
    }

    public static long getFts() {
        lock.readLock().lock();
        try {
            return env.fts;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setFts(long fts) {
        lock.writeLock().lock();
        try {
            env.fts = fts;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getBuvid() {
        lock.readLock().lock();
        try {
            // Reads publicEnv, not env, so the setters in this class do not change the result; a
            // null or empty buvid falls back to publicEnv.buvid2.
            return TextUtils.isEmpty(publicEnv.buvid) ? publicEnv.buvid2 : publicEnv.buvid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static String getBuvid2() {
        lock.readLock().lock();
        try {
            return env.buvid2;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setBuvid2(String buvid2) {
        lock.writeLock().lock();
        try {
            env.buvid2 = buvid2;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getGuid() {
        lock.readLock().lock();
        try {
            return env.guid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setGuid(String guid) {
        lock.writeLock().lock();
        try {
            env.guid = guid;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getAndroidid() {
        lock.readLock().lock();
        try {
            return env.androidid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setAndroidid(String androidid) {
        lock.writeLock().lock();
        try {
            env.androidid = androidid;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getImei() {
        lock.readLock().lock();
        try {
            return env.imei;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setImei(String imei) {
        lock.writeLock().lock();
        try {
            env.imei = imei;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void setBuvidLocal(String buvidLocal) {
        lock.writeLock().lock();
        try {
            env.buvidLocal = buvidLocal;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getBuvidLocal() {
        lock.readLock().lock();
        try {
            return env.buvidLocal;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setBuvidServer(String buvidServer) {
        lock.writeLock().lock();
        try {
            env.buvidServer = buvidServer;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getBuvidServer() {
        lock.readLock().lock();
        try {
            return env.buvidServer;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void putPersistEnv(String k, String v) {
        lock.writeLock().lock();
        try {
            env.mapPersistEnv.put(k, v);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getPersistEnvValue(String key) {
        lock.readLock().lock();
        try {
            return env.mapPersistEnv.get(key);
        } finally {
            lock.readLock().unlock();
        }
    }


    private static void ensureLoaded() {
        if (loaded.get()) {
            return;
        }
        // A process whose name contains ":stats" loads synchronously on the calling thread,
        // whatever that thread is.
        boolean loadInForeground = StringUtils.contains(ForegroundTracker.getProcessName(), ":stats");
        if (loadInForeground) {
            loadEnv();
        } else if (BackgroundExecutor.isInThread(3)) {
            loadEnv();
        } else {
            // Any other caller returns at once and the load happens later on handler 3, so getters
            // may briefly return defaults.
            BackgroundExecutor.getHandler(3).post(() -> loadEnv());
        }
    }

    private static void loadEnv() {
        // Checked again because a posted load can run after an inline one has already finished.
        if (loaded.get()) {
            return;
        }
        // Storage is read before taking the write lock, so readers are not blocked during file
        // access.
        PersistEnv env0 = EnvStorage.loadEnvironment();
        PersistEnv publicEnv0 = EnvStorage.loadPublicEnvironment();
        lock.writeLock().lock();
        try {
            // A null env0 means nothing was stored, so the defaults stay and hasEnv is false;
            // publicEnv is replaced only together with a stored env.
            if (env0 != null) {
                env = env0;
                publicEnv = publicEnv0;
                hasEnv = true;
            } else {
                hasEnv = false;
            }
            // Marked loaded in both branches, so a load that found nothing is not retried.
            loaded.set(true);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void persistAsync() {
        // Only the main process posts a save; every other process returns here without writing.
        if (!ForegroundTracker.isMainProcess()) {
            return;
        }
        BackgroundExecutor.getHandler(3).post(() -> persistEnv());
    }

    private static void persistEnv() {
        // Copies under the read lock, then writes outside it so slow storage does not hold up
        // setters.
        lock.readLock().lock();
        PersistEnv copy;
        try {
            copy = env.clone();
        } finally {
            lock.readLock().unlock();
        }
        EnvStorage.saveEnvironment(copy);
    }
}
