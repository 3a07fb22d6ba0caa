/*
 * ContentProvider that acts as a cross-process entry point for module resources. It creates the
 * manager in onCreate and answers call() methods for init, init status, single and pool queries,
 * and updates, while the standard CRUD methods do nothing. Clients use resolveResource, which
 * calls "query" through the ContentResolver. When the manager is not ready or the call fails, it
 * falls back to reading the current cached version from ModStorage. The static manager, status
 * object and initialized flag are shared by all calls, so queries and updates return real results
 * only after an allowed "init".
 */
package com.bilibili.lib.mod;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.common.DebugUtils;
import app.common.NotifyRequest;
import app.common.QueryRequest;
import app.common.UpdateRequest;
import app.common.ModUtils;

import com.bilibili.commons.Validate;
import com.bilibili.lib.mod.exception.ModException;

import java.io.File;

@SuppressWarnings("Deprecated")
public final class ModResourceProvider extends ContentProvider {

    /**
     * The authority is the app's package name plus ".provider.modresource" and must match the
     * authority the provider is registered under.
     */
    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".provider.modresource");
    }

    /**
     * Status object that ModApiService reads for the env and arch request fields; access is
     * guarded by the ModStatus class lock.
     */
    private static ModStatus manager;

    static ModStatus getManager() {
        synchronized (ModStatus.class) {
            Validate.notNull(manager, "Initialize ModResourceProvider at first!");
            return manager;
        }
    }

    static void setManager(ModStatus status) {
        synchronized (ModStatus.class) {
            manager = status;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static ModResourceManager client;

    private static ModResourceManager getClient() {
        Validate.notNull(client, "please call this function in provider.call");
        return client;
    }

    /**
     * If the resolver's notify throws, debug builds try delivering the change directly to the
     * in-process client; the failure is logged and reported whether or not that works.
     */
    static void notifyChange(Context context, NotifyRequest request) {
        try {
            context.getContentResolver().notifyChange(request.toUri(context), null);
        } catch (Exception e) {
            e.printStackTrace();
            boolean success = false;
            if (isDebugMode()) {
                try {
                    ModResourceClient.getInstance()
                            .onChange(false, request.toUri(context));
                    success = true;
                } catch (Exception ignored) {
                }
            }
            ModLog.error("ModResourceProvider", "notify change failed: " + request.toString());
            ModReportTracker.trackSwitch("notifyChanged", e.getMessage(), success);
        }
    }

    /**
     * Becomes true only after an "init" call whose bundle sets the allow flag; query, query_pool,
     * update and updateAll refuse to work until then.
     */
    private static volatile boolean initialized = false;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            throw new NullPointerException("Cannot create provider on null context");
        }
        client = ModFactory.getInstance().createManager(context);
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only init_is_finish, query and query_pool return data; the other methods, and unknown
        // names, return null.
        switch (method) {
            case "init":
                    initManager(getContext(), extras);
                return null;
            case "init_is_finish":
                return getInitStatus();
            case "query":
                return queryResource(extras);
            case "query_pool":
                return queryPool(arg);
            case "update":
                updateResource(extras);
                return null;
            case "updateAll":
                updateAll(arg);
                return null;
            default:
                return null;
        }
    }

    /**
     * Class-level synchronization stops two init calls from both seeing initialized as false. A
     * null bundle, a false "bundle_boolean", or a repeat call leaves the state unchanged and logs
     * an error.
     */
    private static synchronized void initManager(Context context, Bundle params) {
        if(params == null) return;
        boolean isAllow = params.getBoolean("bundle_boolean", false);

        if(!initialized && isAllow) {
            Log.i("ModResourceProvider","mod manager can be used for the attached process has been inited");
            getClient().scheduleInit(context);
            initialized = true;
        } else {
            Log.e("ModResourceProvider","mod manager can't init in the attached process");
        }
    }

    private static Bundle getInitStatus() {
        // Does not check initialized; the result goes back under the same "bundle_boolean" key
        // that init reads.
        boolean result = getClient().waitForInit();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_boolean",result);
        return bundle;
    }

    private static Bundle queryPool(String poolName) {
        // A missing or empty pool name and an uninitialized provider both give Bundle.EMPTY, which
        // holds no parcel.
        if(poolName == null || poolName.isEmpty()) return Bundle.EMPTY;
        if (!initialized) {
            Log.e("ModResourceProvider","query: mod manager params is not attached process");
            return Bundle.EMPTY;
        }
        ModResourcePool pool = getClient().getResourcePool(poolName);

        Bundle bundle =  new Bundle(1);
        bundle.putParcelable("bundle_result_parcel",pool);
        return bundle;
    }

    private static Bundle queryResource(Bundle extras) {
        // Bundle.EMPTY tells resolveResource that the manager is not ready, so it reads from disk
        // instead; returning null means "no result" and leads to a placeholder resource.
        if (extras == null || !initialized) {
            Log.e("ModResourceProvider","query: mod manager params is null or not been init in attach process");
            return Bundle.EMPTY;
        }
        Uri uri = extras.getParcelable("bundle_uri");
        if (uri == null) {
            return null;
        }
        ModResource res = null;
        try {
            res = getClient() .getResource(ModUtils.createRequest(uri, QueryRequest.class));

        } catch (ModException e) {
            // Code -2 is also reported as not ready, so the caller falls back to disk; any other
            // ModException leaves res null, and the method returns null.
            if (e.getCode() == -2) {
                return Bundle.EMPTY;
            }
            e.printStackTrace();
        }
        if(res == null) return null;
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_result_parcel",res);
        return bundle;
    }

    private static void updateResource(Bundle bundle) {
        if (bundle == null || !initialized) {
            Log.e("ModResourceProvider","update: mod manager params is null or not been init in attach process");
            return;
        }

        Uri uri = bundle.getParcelable("bundle_uri");

        if (uri == null) {
            return;
        }
        UpdateRequest request = ModUtils.createRequest(uri, UpdateRequest.class);
        // The update is posted to the manager as a message, so this call returns without waiting
        // for it.
        getClient().sendUpdateMessage(request);
    }

    private static void updateAll(String arg) {
        if(!initialized) {
            Log.e("ModResourceProvider","updateAll: mod manager not init in attach process");
            return;
        }
        getClient().sendConfigUpdateMessage(arg);
    }

    /**
     * Reads version history straight from ModStorage without the manager, so it also works before
     * init. It returns a resource only when a current version exists and its directory is present;
     * any exception gives null.
     */
    private static ModResource queryStandby(Context context, QueryRequest request) {
        ModResource result = null;
        try {
            ModStorage storage = new ModStorage(context);
            String key = request.getPoolName();
            String resName = request.getModName();
            ModResourceVersionHistory history = storage.readEntryState(key, resName);
            if (history != null && history.hasVersion()) {
                File dir = storage.getCacheVersionDir(key, resName,
                        history.getCurrentVersion());
                if (dir.isDirectory()) {
                    result = new ModResource(dir, key, resName);
                }
            }
        } catch (Exception e) {
            Log.e("ModResourceProvider", "queryStandby failed");
        }
        return result;
    }

    private static boolean isDebugMode() {
        return DebugUtils.isDebuggable();
    }

    /**
     * Always returns a ModResource; when every lookup fails, the result is built from the request
     * alone and isAvailable is false. The time elapsed since begin is reported with the result.
     */
    static ModResource resolveResource(Context context, QueryRequest request) {
        final long begin = System.currentTimeMillis();
        ModResource result = null;
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_uri", request.toUri(context));
        try {
            Bundle bundleResult = context.getContentResolver().call(getUri(context), "query", null, bundle);
            if (bundleResult != null){
                // Bundle needs this class loader to unparcel ModResource when the default loader
                // does not know the class.
                bundleResult.setClassLoader(ModResource.class.getClassLoader());
                if(bundleResult.isEmpty()) {
                    ModLog.error("ModResourceProvider", "query before mod manager not init finish");
                    result =  queryStandby(context, request);
                    ModReportTracker.trackPool("query", result != null && result.isAvailable(), request);
                } else {
                    result =  bundleResult.getParcelable("bundle_result_parcel");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ModLog.error("ModResourceProvider", "query failed");
            // Any failure of the resolver call also falls back to disk and reports the exception
            // message along with whether the disk copy was usable.
            result =  queryStandby(context, request);
            ModReportTracker.trackSwitch("query", e.getMessage(), result != null && result.isAvailable());
        }
        if (result == null) {
            result = new ModResource(request);
        }
        ModReportTracker.trackQuery(context, result, begin);
        ModLog.info("ModResourceProvider", "query: " + result.getKey() + " is " + (result.isAvailable()?"hit":"not hit"));
        return result;
    }
}
