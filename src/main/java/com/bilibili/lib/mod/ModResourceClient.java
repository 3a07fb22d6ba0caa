/*
 * Receives content-change notifications for mod resources and fans them out to listeners
 * registered per pool and mod. onChange parses the notification URI into a request, copies the
 * matching listeners under the observers lock, and posts each call on BackgroundExecutor after the
 * lock is released. Plain listeners hear only success and failure and stay registered.
 * ModResourceCallback listeners also hear progress, verifying and preparing, and are removed once
 * they get a final result. When the last listener is removed, the client unregisters itself as a
 * content observer; the single instance is built lazily on the handler from ModFactory.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.common.ArrayMap;

import app.common.BackgroundExecutor;
import app.common.ModUtils;
import app.common.NotifyRequest;
import app.common.QueryRequest;
import app.common.UpdateRequest;

import com.bilibili.base.AppHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ModResourceClient extends ContentObserver {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile ModResourceClient instance;

    /**
     * Minimal listener: onSuccess must be implemented, while failure handling is optional.
     */
    public interface ModResourceListener {
        void onSuccess(ModResource result);

        default void onFailed(UpdateRequest request, ModTaskError error) {
        }
    }

    /**
     * Extended listener for a single update. Returning true from isAsync means onChange skips this
     * listener's callbacks and only unregisters it.
     */
    public interface ModResourceCallback extends ModResourceListener {
        default boolean isAsync() {
            return false;
        }

        default void onVerifying(UpdateRequest request) {
        }

        default void onPreparing(UpdateRequest request) {
        }

        default void onProgress(UpdateRequest request, ModTaskProgress progress) {
        }
    }

    public static ModResourceClient getInstance() {
        if (instance == null) {
            synchronized (ModResourceClient.class) {
                if (instance == null) {
                    instance = new ModResourceClient(ModFactory.getInstance().getMessageHandler());
                }
            }
        }
        return instance;
    }

    /**
     * Listeners are keyed by the URI built from the pool and mod names; every access synchronizes
     * on this map.
     */
    private final ArrayMap<String, List<ModResourceListener>> observers;

    private ModResourceClient(Handler handler) {
        super(handler);
        this.observers = new ArrayMap<>();
    }

    /**
     * Sets the mod environment, starts the manager in the provider's process and asks it for the
     * resource lists of every pool.
     */
    public void init(Context context, ModStatus status) {
        ModResourceProvider.setManager(status);
        Bundle extras = new Bundle();
        extras.putBoolean("bundle_boolean", true);
        Uri uri = ModResourceProvider.getUri(context);
        context.getContentResolver().call(uri, "init", null, extras);
        context.getContentResolver().call(uri, "updateAll", null, null);
    }

    /**
     * Builds a new QueryRequest on each call and resolves it through ModResourceProvider.
     */
    public ModResource getResource(Context context, String pool, String mod) {
        return ModResourceProvider.resolveResource(context, new QueryRequest(pool, mod));
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A URI that does not parse into a NotifyRequest is logged and ignored.
        NotifyRequest request = ModUtils.createRequest(uri, NotifyRequest.class);
        if (request == null) {
            ModLog.error("ModResourceClient", "illegal notify uri:  " + (uri == null ? "null" : uri.toString()));
            return;
        }
        String resourceUri = ModUtils.buildUri(request.getPoolName(), request.getModName());
        // Listeners are copied while the lock is held and called after it is released, so a
        // callback that removes an observer cannot disturb this iteration.
        List<ModResourceListener> sync = new ArrayList<>();
        synchronized (observers) {
            List<ModResourceListener> observerList = observers.get(resourceUri);
            if (observerList != null) {
                // Final results go to every listener, but intermediate events go only to
                // ModResourceCallback instances. This is why the progress, verifying and preparing
                // cases below can cast without checking.
                if ("type_fail".equals(request.type) || "type_success".equals(request.type)) {
                    sync.addAll(observerList);
                } else {
                    for (ModResourceListener listener : observerList) {
                        if (listener instanceof ModResourceCallback) {
                            sync.add(listener);
                        }
                    }
                }
            }
        }
        // Callbacks collected here are unregistered after dispatch. That covers every callback
        // after a success or failure, and async or null ones after an intermediate event.
        final List<ModResourceCallback> clearSingles = new ArrayList<>();
        if (!sync.isEmpty()) {
            Iterator<ModResourceListener> iterator = sync.iterator();
            switch (request.type) {
                case "type_success": {
                    // The resource is resolved once, and the same object is handed to every
                    // success listener.
                    final ModResource result = getResource(AppHolder.getApplication(), request.getPoolName(), request.getModName());
                    ModLog.info("ModResourceClient", "notify mod on success: " + resourceUri);
                    while (iterator.hasNext()) {
                        ModResourceListener listener = iterator.next();
                        if (listener instanceof ModResourceCallback) {
                            ModResourceCallback callback = (ModResourceCallback) listener;
                            // An async callback gets no call here but is still collected and
                            // removed below.
                            if (!callback.isAsync()) {
                                BackgroundExecutor.post(0, () -> notifySuccessAsync(listener, result));
                            }
                            clearSingles.add(callback);
                        } else if (listener != null) {
                            BackgroundExecutor.post(0, () -> notifySuccessCallback(listener, result));
                        }
                    }
                }
                break;
                case "type_fail": {
                    ModLog.warn("ModResourceClient", "notify mod on fail: " + resourceUri + ":" + request.failCode);
                    final ModTaskError error = new ModTaskError(request);
                    while (iterator.hasNext()) {
                        ModResourceListener listener = iterator.next();
                        if (listener instanceof ModResourceCallback) {
                            ModResourceCallback callback = (ModResourceCallback) listener;
                            if (!callback.isAsync()) {
                                BackgroundExecutor.post(0, () -> notifyFailedAsync(listener, request, error));
                            }
                            clearSingles.add(callback);
                        } else if (listener != null) {
                            BackgroundExecutor.post(0, () -> notifyFailedCallback(listener, request, error));
                        }
                    }
                }
                break;
                case "type_progress": {
                    ModLog.info("ModResourceClient", "notify mod on progress: " + resourceUri + ":" + request.progress);
                    final ModTaskProgress progress = new ModTaskProgress(request);
                    while (iterator.hasNext()) {
                        // The cast holds because only callbacks were copied for intermediate event
                        // types.
                        ModResourceCallback listener = (ModResourceCallback) iterator.next();
                        if (listener != null && !listener.isAsync()) {
                            BackgroundExecutor.post(0, () -> notifyProgress(listener, request, progress));
                        } else {
                            clearSingles.add(listener);
                        }
                    }
                }
                break;
                case "type_verifying": {
                    ModLog.info("ModResourceClient", "notify mod on verifying: " + resourceUri);
                    while (iterator.hasNext()) {
                        ModResourceCallback listener = (ModResourceCallback) iterator.next();
                        if (listener != null && !listener.isAsync()) {
                            BackgroundExecutor.post(0, () -> notifyVerifying(listener, request));
                        } else {
                            clearSingles.add(listener);
                        }
                    }
                }
                break;
                case "type_preparing": {
                    ModLog.info("ModResourceClient", "notify mod on preparing: " + resourceUri);
                    while (iterator.hasNext()) {
                        ModResourceCallback listener = (ModResourceCallback) iterator.next();
                        if (listener != null && !listener.isAsync()) {
                            BackgroundExecutor.post(0, () -> notifyPreparing(listener, request));
                        } else {
                            clearSingles.add(listener);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        if (clearSingles.isEmpty()) {
            return;
        }
        // clear sync observers
        synchronized (observers) {
            for (ModResourceCallback listener : clearSingles) {
                removeObserver(resourceUri, listener);
            }
        }
    }

    private static void notifyPreparing(ModResourceCallback listener, NotifyRequest request) {
        listener.onPreparing(request.task);
    }

    private static void notifyProgress(ModResourceCallback listener, NotifyRequest request, ModTaskProgress progress) {
        listener.onProgress(request.task, progress);
    }

    private static void notifyVerifying(ModResourceCallback listener, NotifyRequest request) {
        listener.onVerifying(request.task);
    }

    private static void notifyFailedAsync(ModResourceListener listener, NotifyRequest request, ModTaskError error) {
        listener.onFailed(request.task, error);
    }

    private static void notifyFailedCallback(ModResourceListener listener, NotifyRequest request, ModTaskError error) {
        listener.onFailed(request.task, error);
    }

    private static void notifySuccessAsync(ModResourceListener listener, ModResource result) {
        listener.onSuccess(result);
    }

    private static void notifySuccessCallback(ModResourceListener listener, ModResource result) {
        listener.onSuccess(result);
    }

    /**
     * Removes the first registered entry equal to listener, and drops any null entries met before
     * it. A list left empty removes its key, and an empty map unregisters this content observer.
     */
    void removeObserver(String uri, ModResourceListener listener) {
        if (TextUtils.isEmpty(uri) || listener == null) {
            return;
        }
        // The lock is reentrant, so onChange can call this while already holding it.
        synchronized (observers) {
            List<ModResourceListener> observerList = observers.get(uri);
            if (observerList == null) {
                return;
            }
            Iterator<ModResourceListener> iterator = observerList.iterator();
            while (iterator.hasNext()) {
                ModResourceListener observer = iterator.next();
                if (observer == null) {
                    iterator.remove();
                } else if (listener.equals(observer)) {
                    iterator.remove();
                    ModLog.warn("ModResourceClient", "unsubscribe observer: " + uri);
                    break;
                }
            }
            if (observerList.size() == 0) {
                observers.remove(uri);
            }
            if (observers.size() == 0) {
                unregisterObserver();
            }
        }
    }

    /**
     * A failure to unregister is reported as a failed switch step instead of being thrown.
     */
    private void unregisterObserver() {
        try {
            AppHolder.getApplication()
                    .getContentResolver()
                    .unregisterContentObserver(this);
        } catch (Exception e) {
            ModReportTracker.trackSwitch("unregisterContentObserver", e.getMessage(), false);
        }
    }
}
