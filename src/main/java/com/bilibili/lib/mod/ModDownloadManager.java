/*
 * Coordinates mod resource work on one Handler looper. The public entry points build background
 * tasks and record each in runningTasks under a tag made from the task class plus its pool or mod
 * id, then hand it to a ModThreadPool. The tasks report back through Handler messages, which
 * handleMessage routes to handlers that publish NotifyRequest changes and clear the tag. The tag
 * map is the only guard against duplicate submission, so each submit path puts the tag before
 * execute and each finish handler removes it. Remote-config results decide which stored entries to
 * drop and which newer ones to download at once.
 */
package com.bilibili.lib.mod;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.common.ArrayMap;
import app.common.ModUtils;
import app.common.NotifyRequest;
import app.common.UpdateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ModDownloadManager implements Handler.Callback, ModDispatcher {

    private static final String TAG = "ModDownloadManager";

    private Context context;
    private Handler handler;
    /**
     * Maps a task tag to the task submitted for it. A tag present here blocks a second task of the
     * same kind until the matching finish handler removes it.
     */
    private Map<String, ModTask> runningTasks;
    /**
     * Maps a RemoteEntryTask tag to the UpdateRequest that started it, so findRequest can attach
     * the caller's request to progress, verifying and finish notifications. Its entries are
     * removed together with the tag in handleEntryFinish.
     */
    private Map<String, UpdateRequest> taskRequests;
    private ModStorage storage;
    private ModThreadPool executor;
    private ModCacheAccessor entryStore;
    /**
     * Holds mod ids reported by LocalConfigTask's list message; handleRemoteConfig keeps these
     * entries in the store even when the remote config omits them. The list only grows and may
     * hold duplicates.
     */
    private List<String> abandonedMods = new ArrayList<>();

    ModDownloadManager(Context context, Looper looper, ModCacheAccessor accessor) {
        this.context = context;
        this.entryStore = accessor;
        // The Handler uses this object as its callback, so every task message is handled on the
        // given looper's thread.
        this.handler = new Handler(looper, this);
        runningTasks = new ArrayMap<>();
        taskRequests = new ArrayMap<>();
        executor = new ModThreadPool();
        this.storage = new ModStorage(context);
    }

    /**
     * Performs no setup: it only logs and always returns true.
     */
    @Override
    public boolean isInitialized() {
        ModLog.info(TAG, "init download manager");
        return true;
    }

    @Override
    public void queryPool(String pool) {
        final String remoteTaskTag = ModUtils.taskTagWithSuffix(ModDownloadRemoteConfigTask.class, pool);
        // A query whose pool-suffixed tag is already running is ignored silently. A pool-specific
        // query is also dropped when the unsuffixed remote-config tag is present.
        if (!runningTasks.containsKey(remoteTaskTag)) {
            if (pool != null && runningTasks.containsKey(ModUtils.taskTag(ModDownloadRemoteConfigTask.class))) {
                // an update-all task is already running
                ModLog.warn(TAG, "update all is in running task, ignore this update request: " + pool);
            } else {
                // The task gets the stored entries for this pool. Its result arrives in
                // handleRemoteConfig, which removes this same pool-suffixed tag.
                ModDownloadRemoteConfigTask task = new ModDownloadRemoteConfigTask(handler, entryStore.listByType(pool), pool);
                runningTasks.put(remoteTaskTag, task);
                executor.execute(task);
            }
        }
    }

    @Override
    public void initialize() {
        final String cleanTaskTag = ModUtils.taskTag(ModDownloadCleanTask.class);
        if (!runningTasks.containsKey(cleanTaskTag)) {
            // Runs at Integer.MAX_VALUE priority; handleCleanFinish clears its tag when the finish
            // message (106) arrives.
            ModDownloadCleanTask task = new ModDownloadCleanTask(handler, storage, entryStore.listByType(null));
            task.setPriority(Integer.MAX_VALUE);
            runningTasks.put(cleanTaskTag, task);
            executor.execute(task);
        }
    }

    @Override
    public void release() {
        final String taskTag = ModUtils.taskTag(LocalConfigTask.class);
        if (!runningTasks.containsKey(taskTag)) {
            // Runs at top priority. Its finish message (116) clears this tag and adds the ids it
            // lists to abandonedMods.
            LocalConfigTask task = new LocalConfigTask(context, storage, entryStore, handler);
            task.setPriority(Integer.MAX_VALUE);
            runningTasks.put(taskTag, task);
            executor.execute(task);
        }
    }

    @Override
    public void update(UpdateRequest request) {
        // findRequest and handleEntryFinish compute the same key (RemoteEntryTask class suffixed
        // with the pool/resource uri), so all three must keep building it the same way.
        final String taskTag = ModUtils.taskTagWithSuffix(RemoteEntryTask.class, ModUtils.buildUri(request.getPoolName(), request.getModName()));
        if (TextUtils.isEmpty(taskTag)) {
            ModLog.error(TAG, "invalid task class");
            return;
        }
        // A normal request is ignored while a task with this tag is running. A needUpdate request
        // always proceeds and may replace or preempt other tasks.
        if (request.getNeedUpdate() || !runningTasks.containsKey(taskTag)) {
            // findEntry drops a cached entry whose files are missing, so the task may start with a
            // null local entry.
            ModEntry entry = findEntry(ModUtils.buildUri(request.getPoolName(), request.getModName()));
            // The target carries only pool and resource; every other field stays at its default.
            ModEntry target = new ModEntry(request.getPoolName(), request.getModName());
            RemoteEntryTask task = new RemoteEntryTask(handler, taskTag, entryStore, storage, entry, target);
            if (request.getNeedUpdate()) {
                task.setPriority(Integer.MAX_VALUE);
                boolean needSubmit = true;
                // No task holds this tag, so the new one is submitted directly. The request is
                // recorded before notifyPreparing because notifyPreparing looks it up through
                // findRequest.
                if (!runningTasks.containsKey(taskTag)) {
                    runningTasks.put(taskTag, task);
                    taskRequests.put(taskTag, request);
                    executor.execute(task);
                    notifyPreparing(request.getPoolName(), target.getResource());
                } else {
                    ModTask oriTask = runningTasks.get(taskTag);
                    // The existing task is replaced only if it is idle, has lower priority than
                    // the new Integer.MAX_VALUE, and can still be removed from the executor queue.
                    // A failed remove means a worker already took it, and the new task is dropped.
                    // This replacement path sends no preparing notification.
                    if (oriTask.isIdle() && oriTask.getPriority() < task.getPriority()) {
                        if (executor.getQueue().remove(oriTask)) {
                            runningTasks.put(taskTag, task);
                            taskRequests.put(taskTag, request);
                            executor.execute(task);
                        } else {
                            needSubmit = false;
                            ModLog.info(TAG, "current task is performing :" + taskTag + "state:" + oriTask.getState());
                        }
                    } else {
                        needSubmit = false;
                        ModLog.info(TAG, "current task has been finish or the same priority at least:" + taskTag + "state:" + oriTask.getState());
                    }
                }
                // Preemption is attempted only when the new task was actually submitted or swapped
                // in.
                if (!needSubmit) {
                    return;
                }
                ModLog.info(TAG, "current task prepare to sort tasks by priority:" + taskTag);
                // A copy is sorted so the map itself is not reordered; the order comes from
                // ModTask's own comparison.
                List<ModTask> values = new ArrayList<>(runningTasks.values());
                Collections.sort(values);
                //若存在优先级更低且正在执行的Task，则停止该Task
                for (ModTask t : values) {
                    // Only the first task in sorted order that has lower priority and isReady gets
                    // state 4, and only while the new task is still idle, so at most one task is
                    // affected per call.
                    if (t.getPriority() < task.getPriority() && t.isReady() && task.isIdle()) {
                        t.setState(4);
                        // This inner loop only finds the stopped task's tag for the log line.
                        for (Map.Entry<String,ModTask> taskEntry:runningTasks.entrySet()) {
                            if (t.equals(taskEntry.getValue())) {
                                ModLog.info(TAG, "stop the lower priority task, the stopped " + taskEntry.getKey() + " priority is: " + t.getPriority());
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                ModLog.info(TAG, "current task is normal priority:" + taskTag);
                // A normal request keeps the task's default priority and preempts nothing.
                runningTasks.put(taskTag, task);
                taskRequests.put(taskTag, request);
                executor.execute(task);
                notifyPreparing(request.getPoolName(), target.getResource());
            }
        }
    }

    /**
     * Returns the stored entry only when it is valid and its cache version directory holds at
     * least one file. Otherwise the stale record is removed from entryStore and null is returned.
     */
    private ModEntry findEntry(String id) {
        ModEntry entry = entryStore.get(id);
        if (entry != null && !storage.hasEntryFiles(entry)) {
            entryStore.remove(entry.getId());
            entry = null;
        }
        return entry;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Routes each task message code to its handler; codes not listed here are ignored.
        switch (msg.what) {
            case 102:
                handleRemoteConfig(msg);
                break;
            case 108:
                handleProgress(msg);
                break;
            case 104:
                handleEntryFinish(msg);
                break;
            case 112:
                handleRequest(msg);
                break;
            case 110:
                handleVerifying(msg);
                break;
            case 106:
                handleCleanFinish(msg);
                break;
            case 114:
                handleLocalExtractFinish(msg);
                break;
            case 116:
                handleExtractListFinish(msg);
                break;
        }
        // Returning false lets Handler fall through to its own handleMessage after the case has
        // run.
        return false;
    }

    /**
     * Re-submits an update request carried by the message.
     *
     * @param msg message whose obj is an UpdateRequest
     */
    private void handleRequest(Message msg) {
        if (msg.obj instanceof UpdateRequest) {
            update((UpdateRequest) msg.obj);
        }
    }

    private void handleRemoteConfig(Message msg) {
        // The pool is read before the type check, so the config tag is cleared at the end even
        // when obj is not a Map.
        String pool = ModDownloadRemoteConfigTask.getPool(msg);
        if (msg.obj instanceof Map) {
            // First pass: each stored id in this pool that is missing from the remote map has its
            // task set to state 5 if that task isReady. The id is removed from entryStore unless
            // LocalConfigTask listed it.
            Map<String, ModEntry> remoteMap = (Map<String, ModEntry>) msg.obj;
            //abandon mods
            for (String id : entryStore.listKeys(pool)) {
                String taskTag = ModUtils.taskTagWithSuffix(RemoteEntryTask.class, id);
                if (!remoteMap.containsKey(id)) {
                    //not in the new config
                    if (runningTasks.containsKey(taskTag)) {
                        ModTask task = runningTasks.get(taskTag);
                        if (task.isReady()) {
                            task.setState(5);
                            ModLog.info(TAG, "remote config cancel running task: " + id);
                        }
                    }
                    //delete unless the local extract task listed this mod
                    if (!abandonedMods.contains(id)) {
                        ModLog.warn(TAG, "remote config delete abandon mod: " + id);
                        entryStore.remove(id);
                    } else {
                        ModLog.warn(TAG, "remote config still keep this remote config abandon mod: " + id);
                    }
                }
            }

            // Second pass: for each remote key with no running task, a download starts only when
            // there is no local entry or its version is lower, and only if the entry is immediate
            // (level not 3). Example: local 3, remote 4, level 2 submits; the same with level 3 is
            // skipped; remote 3 only logs that no update is needed.
            for (String key : remoteMap.keySet()) {
                String entryTaskTag = ModUtils.taskTagWithSuffix(RemoteEntryTask.class, key);
                if (!runningTasks.containsKey(entryTaskTag)) {
                    ModEntry loaded = entryStore.get(key);
                    ModEntry remote = remoteMap.get(key);
                    if (loaded == null || loaded.getVersion() < remote.getVersion()) {
                        if (remote.isImmediate()) {
                            RemoteEntryTask task = new RemoteEntryTask(handler, entryTaskTag, entryStore, storage, loaded, remote);
                            task.setRemoteEntry(remote);
                            runningTasks.put(entryTaskTag, task);
                            String targetPool = remote.getPool();
                            String targetResource = remote.getResource();
                            // A fresh request is recorded for this automatic download so its later
                            // notifications find a request in taskRequests.
                            UpdateRequest request = new UpdateRequest.UpdateRequestBuilder(targetPool, targetResource).build();
                            taskRequests.put(entryTaskTag, request);
                            executor.execute(task);
                            notifyPreparing(targetPool, targetResource);
                            ModLog.info(TAG, "remote config submit updating task: " + key + ", level: " + remote.getLevel());
                        } else {
                            ModLog.warn(TAG, "remote config not download task immediately : " + key + "-" + remote.getVersion());
                            continue;
                        }
                    } else {
                        ModLog.warn(TAG, "remote config no update task: " + key + "-" + remote.getVersion());
                    }
                } else {
                    ModLog.warn(TAG, "remote config update task has existed: " + key);
                }
            }
            ModLog.info(TAG, "remote config finish list");
        }
        // This must match the tag queryPool put; otherwise later queries for this pool would keep
        // being ignored.
        runningTasks.remove(ModUtils.taskTagWithSuffix(ModDownloadRemoteConfigTask.class, pool));
    }

    private void handleEntryFinish(Message msg) {
        Bundle data = msg.getData();
        int errorCode = data.getInt("bundle_error_code");
        String pool = data.getString("bundle_mod_pool");
        String resource = data.getString("bundle_mod_resource");
        // Without pool and resource, the handler returns before touching runningTasks or
        // taskRequests.
        if (pool == null || resource == null) {
            return;
        }
        String id = ModUtils.buildUri(pool, resource);
        String taskTag = ModUtils.taskTagWithSuffix(RemoteEntryTask.class, id);
        // The request is looked up before the maps are cleared below, so notifications still carry
        // the caller's original request.
        UpdateRequest request = findRequest(pool, resource);
        if (errorCode == 0) {
            NotifyRequest notify = new NotifyRequest(request, "type_success");
            ModResourceProvider.notifyChange(context, notify);
            ModLog.info(TAG, "entry task finish update resource success: " + id);
        } else {
           NotifyRequest notify = new NotifyRequest(request, "type_fail");
           notify.failCode = errorCode;
           // Codes 301 and 300 send no notification: 301 schedules a fresh request one second
           // later, while 300 only logs. Any other nonzero code is published as a failure carrying
           // that code.
           if (notify.failCode == 301
                   || notify.failCode == 300) {
                if (notify.failCode == 301) {
                    ModLog.warn(TAG, "entry task to restart: " + id);
                    scheduleRestart(pool, resource);
                } else {
                    ModLog.warn(TAG, "entry task to stop: " + id);
                }
            } else {
                ModResourceProvider.notifyChange(context, notify);
                ModLog.warn(TAG, "entry task finish update resource failed: " + id);
            }
        }
        // Clearing the tag is what lets the delayed restart message (112) pass update's running
        // check and submit a new task.
        runningTasks.remove(taskTag);
        taskRequests.remove(taskTag);
    }

    private void handleProgress(Message msg) {
        Bundle data = msg.getData();
        String pool = data.getString("bundle_mod_pool");
        String resource = data.getString("bundle_mod_resource");
        float progress = data.getFloat("bundle_progress");
        // An empty pool or resource suppresses the progress notification.
        if (!TextUtils.isEmpty(pool) && !TextUtils.isEmpty(resource)) {
            UpdateRequest request = findRequest(pool, resource);
            NotifyRequest notify = new NotifyRequest(request, "type_progress");
            notify.progress = progress;
            ModResourceProvider.notifyChange(context, notify);
            ModLog.warn(TAG, "entry task update progress(" + progress + "):" + ModUtils.buildUri(pool, resource));
        }
    }

    private void handleVerifying(Message msg) {
        Bundle data = msg.getData();
        String pool = data.getString("bundle_mod_pool");
        String resource = data.getString("bundle_mod_resource");
        if (!TextUtils.isEmpty(pool) && !TextUtils.isEmpty(resource)) {
            ModLog.warn(TAG, "entry task is verifying:" + ModUtils.buildUri(pool, resource));
            UpdateRequest request = findRequest(pool, resource);
            ModResourceProvider.notifyChange(context, new NotifyRequest(request, "type_verifying"));
        }
    }

    private void handleCleanFinish(Message msg) {
        ModLog.info(TAG, "clean task finish");
        runningTasks.remove(ModUtils.taskTag(ModDownloadCleanTask.class));
    }

    private void notifyPreparing(String pool, String resource) {
        // Depends on taskRequests already holding the request. Otherwise findRequest builds a
        // plain request and logs a warning.
        ModResourceProvider.notifyChange(context, new NotifyRequest(findRequest(pool,resource), "type_preparing"));
    }

    private void scheduleRestart(String pool,String resource) {
        // The rebuilt request goes back through handleRequest and update 1000 ms later on this
        // handler's thread. It is built from pool and resource alone, not copied from the original
        // request.
        Message m = Message.obtain();
        m.obj = new UpdateRequest.UpdateRequestBuilder(pool,resource).build();
        m.what = 112;
        handler.sendMessageDelayed(m,1000);
    }

    /**
     * Reports local extract results only. Unlike handleEntryFinish, it leaves runningTasks and
     * taskRequests untouched.
     */
    private void handleLocalExtractFinish(Message msg) {
        Bundle data = msg.getData();
        int errorCode = data.getInt("bundle_error_code");
        String pool = data.getString("bundle_mod_pool");
        String resource = data.getString("bundle_mod_resource");
        if (pool == null || resource == null) {
            return;
        }
        String id = ModUtils.buildUri(pool, resource);
        UpdateRequest request = findRequest(pool, resource);
        if (errorCode == 0) {
            NotifyRequest notify = new NotifyRequest(request, "type_success");
            ModResourceProvider.notifyChange(context, notify);
            ModLog.info(TAG, "local entry finish extract resource success: " + id);
        } else {
            NotifyRequest notify = new NotifyRequest(request, "type_fail");
            notify.failCode = errorCode;
            ModResourceProvider.notifyChange(context, notify);
            ModLog.warn(TAG, "local entry finish extract resource fail: " + id);
        }
    }

    private void handleExtractListFinish(Message msg) {
        Bundle data = msg.getData();
        ArrayList<String> list = data.getStringArrayList("bundle_list");
        if (list != null) {
            // These ids protect matching entries only in remote-config results handled after this
            // message.
            abandonedMods.addAll(list);
        }
        runningTasks.remove(ModUtils.taskTag(LocalConfigTask.class));
        ModLog.info(TAG, "local entry extract task finish");
    }

    /**
     * Returns the request recorded when the task was submitted, or a new one
     * built from the pool and resource if none was recorded.
     *
     * @param pool     conforms to the pool of request
     * @param resource conforms to resource of request
     * @return UpdateRequest
     */
    private UpdateRequest findRequest(String pool, String resource) {
        String taskTag = ModUtils.taskTagWithSuffix(RemoteEntryTask.class, ModUtils.buildUri(pool, resource));
        UpdateRequest request = taskRequests.get(taskTag);
        if (request == null) {
            request = new UpdateRequest.UpdateRequestBuilder(pool, resource).build();
            ModLog.warn(TAG, "manual make a update request:" + request);
        }
        return request;
    }

}
