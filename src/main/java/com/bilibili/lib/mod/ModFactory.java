/*
 * Singleton factory that wires the module system together. The manager, its download worker and a
 * shared cache accessor (backed by a filtered database store) all run on one work looper. It also
 * lazily starts two named HandlerThreads, one for work and one for message dispatch. Each is
 * created once under double-checked locking and kept running.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class ModFactory {

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully
     * constructed instance.
     */
    static volatile ModFactory instance;

    static ModFactory getInstance(){
        if(instance == null) {
            synchronized (ModFactory.class) {
                if(instance == null) {
                    instance = new ModFactory();
                }
            }
        }
        return instance;
    }

    ModCacheAccessor createAccessor(Context context){
        return new ModCacheAccessor(createStore(context));
    }

    ModStore createStore(Context context){
        return new FilteredModStorage(new ModCacheDbStorage(context));
    }

    ModResourceManager createManager(Context context){
        ModCacheAccessor accessor = createAccessor(context);
        Looper work = getWorkThread().getLooper();
        // The same accessor and looper go to both the manager and the worker, so they share one
        // cache and one thread.
        return new ModResourceManager(context, work, accessor, createWorker(context, work, accessor));
    }

    ModDispatcher createWorker(Context context, Looper looper, ModCacheAccessor accessor){
        return new ModDownloadManager(context, looper, accessor);
    }

    private volatile HandlerThread messageThread;

    HandlerThread getMessageThread(){
        if(messageThread == null) {
            synchronized (this) {
                if(messageThread == null) {
                    HandlerThread thread = new HandlerThread("modClient-message-dispatch");
                    // Started before the field is published, since HandlerThread.getLooper returns
                    // null for a thread that is not yet alive.
                    thread.start();
                    messageThread = thread;
                }
            }
        }
        return messageThread;
    }

    Handler getMessageHandler(){
        // Every call builds a new Handler, but all of them post to the single message thread's
        // looper.
        return new Handler(getMessageThread().getLooper());
    }

    private volatile HandlerThread workThread;

    HandlerThread getWorkThread(){
        if(workThread == null) {
            synchronized (this) {
                if(workThread == null) {
                    HandlerThread thread = new HandlerThread("mod_resource_work_thread");
                    thread.start();
                    workThread = thread;
                }
            }
        }
        return workThread;
    }

}
