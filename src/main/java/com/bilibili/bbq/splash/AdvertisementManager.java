/*
 * Holds process-wide splash ad state in a lazily created singleton: the current ad fetched from
 * the server, whether an ad has been shown, and downloaded image files under the app's files
 * directory. init must run first, because the other file and download methods use the directory,
 * preferences and downloader it sets. requestAd asks for the current ad; a reply, an error or a
 * 500 ms timeout marks it loaded and hands the result to the waiting listener. fetchMaterialList
 * fetches the full material list, deletes local files no longer listed and downloads new ones. It
 * records the pending ids in preferences so that init can delete their files on a later launch.
 */
package com.bilibili.bbq.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.bilibili.lib.downloader.DownloadManager;
import com.bilibili.lib.downloader.DownloadRequest;
import com.bilibili.lib.downloader.core.DownloadEngine;
import com.bilibili.lib.downloader.core.DownloadListener;
import com.bilibili.okretro.BiliApiDataCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceGenerator;
import com.bilibili.okretro.call.ApiCall;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 维护与广告相关的逻辑，包括曝光、素材下载和获取等
 */
public class AdvertisementManager {

    /**
     * Receives the ad once loading ends; the ad is null after a timeout or an error.
     */
    public interface AdInfoListener {

        /**
         * 广告信息更新的回调，在给定时间内服务返回数据或超时都会回调
         *
         * @param adInfo 广告信息
         */
        void onAdInfoUpdated(AdInfoBean adInfo);
    }

    private static AdvertisementManager instance;

    private String materialDir;
    private SharedPreferences preferences;
    private AdApis adApis;
    private DownloadEngine downloader;
    /**
     * Ids whose downloads are queued but not yet complete; stored in preferences under "ids" after
     * each change.
     */
    private Set<String> downloadedIds;

    private AdInfoBean adInfo;
    private AdInfoListener infoListener;
    /**
     * Set once the ad has arrived, failed or timed out. After that, requestAd does nothing and
     * setAdInfoListener answers at once. Nothing in this class sets it back to false.
     */
    private boolean loaded = false;
    /**
     * Cleared by init and set by markShown; SplashActivity checks it so the ad flow runs only on
     * the first splash after init.
     */
    private boolean shown = false;

    private AdvertisementManager() {
    }

    public static AdvertisementManager getInstance() {
        if (instance == null) {
            synchronized (AdvertisementManager.class) {
                if (instance == null) {
                    instance = new AdvertisementManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 上下文对象
     */
    public void init(Context context) {
        materialDir = context.getFilesDir().getPath() + "/ad_material";
        preferences = context.getSharedPreferences("bbq.splash.advertisement", Context.MODE_PRIVATE);
        downloader = new DownloadManager(1);
        downloader.attachContext(context);
        shown = false;

        // Deletes files left by downloads that had no recorded completion in an earlier run,
        // before any new download writes to the same names.
        clearOldMaterials();
    }

    /**
     * 请求获取广告素材ID和Schema
     */
    public void requestAd() {
        // Once loading has finished, later calls return without a network request.
        if (!loaded) {
            ApiCall<GeneralResponse<AdInfoBean>> call = getAdApis().getCurrentAd();

            // 时限内没有返回广告信息，就认为没有广告信息
            final Handler handler = new Handler(Looper.getMainLooper());
            // After 500 ms the call is cancelled and null is delivered as the ad, so the splash
            // waits about half a second for a slow server.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    call.cancel();
                    onAdInfoLoaded(null);
                }
            }, 500);
            call.enqueue(new BiliApiDataCallback<AdInfoBean>() {
                @Override
                public void onDataSuccess(AdInfoBean data) {
                    handleAd(data);
                }

                void handleAd(AdInfoBean data) {
                    // Removing everything on this handler drops the pending timeout, so it cannot
                    // later replace a received ad with null. Errors also come through here and
                    // deliver null without waiting for the timeout.
                    handler.removeCallbacksAndMessages(null);

                    onAdInfoLoaded(data);
                }

                @Override
                public void onError(Throwable t) {
                    handleAd(null);
                }
            });
        }
    }

    /**
     * 获取到广告信息后的回调
     *
     * @param adInfo 返回的广告信息
     */
    private void onAdInfoLoaded(AdInfoBean adInfo) {
        // The result is stored even when no listener is set, so a later setAdInfoListener receives
        // it immediately. The listener is cleared after one call.
        loaded = true;
        this.adInfo = adInfo;

        if (infoListener != null) {
            infoListener.onAdInfoUpdated(adInfo);
            infoListener = null;
        }
    }

    /**
     * 设置广告信息的监听器，返回广告信息
     * 如果广告信息已经获取，就立即返回，否则在获取到广告信息后回调
     *
     * @param listener 广告信息的监听器
     */
    public void setAdInfoListener(AdInfoListener listener) {
        // Only one listener is held; a second call before loading replaces the first, and the
        // replaced listener is never called.
        if (loaded) {
            listener.onAdInfoUpdated(adInfo);
        } else {
            infoListener = listener;
        }
    }

    /**
     * 返回是否没有展示过广告
     *
     * @return 没有展示过广告则返回true
     */
    public boolean isNotShown() {
        return !shown;
    }

    /**
     * 标记广告已展示
     */
    public void markShown() {
        shown = true;
    }

    /**
     * 获得广告素材对应的Uri
     *
     * @param id 广告素材id
     * @return 广告素材对应的Uri，或null（指定id的广告素材不存在时）
     */
    public Uri getMaterialUri(long id) {
        // Files are named by the decimal material id, the same names downloadMaterials writes.
        File file = new File(materialDir, String.valueOf(id));
        return file.exists() ? Uri.fromFile(file) : null;
    }

    /**
     * 获取广告素材列表
     */
    public void fetchMaterialList() {
        getAdApis().getMaterialList().enqueue(new BiliApiDataCallback<List<MaterialBean>>() {
            @Override
            public void onDataSuccess(List<MaterialBean> data) {
                handleMaterials(data);
            }

            void handleMaterials(List<MaterialBean> data) {
                // A null or empty list changes nothing, so existing files stay. When ids are
                // duplicated, put overwrites the earlier entry, so the last url wins.
                if (data != null && !data.isEmpty()) {
                    LongSparseArray<String> materials = new LongSparseArray<>();
                    for (MaterialBean bean : data) {
                        materials.put(bean.id, bean.url);
                    }
                    // Pruning removes already stored ids from the map, so only new materials are
                    // downloaded. If the directory cannot be created, nothing is downloaded.
                    if (pruneLocalMaterials(materials)) {
                        downloadMaterials(materials);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * 清理上次尚未下载完成的广告素材
     */
    private void clearOldMaterials() {
        // Ids still saved here had downloads queued but no completion recorded, so their files are
        // deleted.
        Set<String> materialIds = preferences.getStringSet("ids", null);
        if (materialIds != null) {
            File materialDir = new File(this.materialDir);
            if (materialDir.exists()) {
                for (String id : materialIds) {
                    File material = new File(materialDir, id);
                    if (material.exists()) {
                        material.delete();
                    }
                }
            }
        }
    }

    /**
     * 保存尚未下载完成的广告素材id
     */
    private void saveDownloadedIds() {
        // Each call replaces the stored set with the current contents of downloadedIds.
        preferences.edit().putStringSet("ids", downloadedIds).apply();
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadRequest task, long totalSize, long finishedSize, int progress, long speed) {

        }

        @Override
        public boolean isCanceled() {
            // Returning false means nothing here ever cancels a download.
            return false;
        }

        // A failed download keeps its id in the pending set, so init deletes its file on the next
        // launch.
        @Override
        public void onFailed(DownloadRequest task, int code, String msg) {

        }

        @Override
        public void onComplete(DownloadRequest task) {
            // The tag set in downloadMaterials is the id string, so a completion clears exactly
            // that id and saves the smaller set.
            downloadedIds.remove((String) task.getTag());
            saveDownloadedIds();
        }
    };

    /**
     * 下载广告素材
     *
     * @param materials 广告素材的id和url数组
     */
    private void downloadMaterials(LongSparseArray<String> materials) {
        if (materials == null) {
            return;
        }

        int length = materials.size();
        if (length > 0) {
            File materialDir = new File(this.materialDir);
            // A new set is made for each batch, so ids still pending from an earlier batch are no
            // longer tracked.
            downloadedIds = new HashSet<>(length);
            // LongSparseArray keeps keys sorted ascending, so walking backwards queues the largest
            // id first.
            for (int i = length - 1; i >= 0; --i) {
                String id = String.valueOf(materials.keyAt(i));
                String key = materials.valueAt(i);
                // Each material is written to materialDir/<id>. The id tag ties the completion
                // callback back to this entry.
                DownloadRequest request = new DownloadRequest(key)
                        .setDestFile(new File(materialDir, id))
                        .setTag(id)
                        .setForceDownload(true)
                        .setResumable(true)
                        .setListener(downloadListener);
                downloadedIds.add(id);
                downloader.enqueue(request);
            }

            // Saving the pending ids lets clearOldMaterials remove these files if the process ends
            // before they complete.
            saveDownloadedIds();
        }
    }

    /**
     * 删除已经过期的广告素材
     *
     * @param materials 广告素材的id和url数组
     */
    private boolean pruneLocalMaterials(LongSparseArray<String> materials) {
        // A null map is pruned of nothing and still reports success.
        if (materials == null) {
            return true;
        }

        File dir = new File(materialDir);
        if (!dir.exists() || !dir.isDirectory()) {
            // mkdir creates only the last path element. If it fails, false is returned and
            // downloadMaterials is skipped.
            if (!dir.mkdir()) {
                return false;
            }
        } else {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        try {
                            // A file named by a listed id is kept, and its id is removed from the
                            // map so it is not downloaded again. For example, local files 7 and 9
                            // with list {7, 8} delete 9 and download only 8.
                            long id = Long.valueOf(file.getName());
                            if (materials.indexOfKey(id) > -1) {
                                materials.remove(id);
                            } else {
                                file.delete();
                            }
                        } catch (NumberFormatException e) {
                            // A name that does not parse as an id cannot be a material, so the
                            // file is deleted.
                            e.printStackTrace();

                            file.delete();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Created on first use and reused afterwards.
     */
    private AdApis getAdApis() {
        if (adApis == null) {
            adApis = ServiceGenerator.createService(AdApis.class);
        }
        return adApis;
    }
}
