/*
 * Fetches a remote settings object, caches it as JSON in preferences, and serves its values
 * (experiments, licenses, creator settings, flags) together with like-button animations and icons
 * that downloaded resource packs can replace. The first getInstance call applies the cached
 * settings and then requests fresh ones; each applied object records the active resource id and
 * walks its resource list, keeping a zip named by md5 and an unpacked folder named by id under one
 * resources directory. Missing zips are downloaded one after another through callbacks posted to
 * the main thread; each zip is md5-checked and unpacked, and the folder is checked for the
 * required like files, with failures deleted. Animation and drawable getters read from the current
 * id's folder and fall back to bundled assets or drawables.
 */
package com.bilibili.bbq.utils.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.common.AppInfo;
import app.common.ForegroundTracker;
import app.common.ParamsBuilder;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.utils.ResourceIds;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;
import com.bilibili.mediautils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import tv.danmaku.android.log.BLog;

public class GlobalConfigHelper {
    private static final String TAG = "GlobalConfigHelper";
    /**
     * Lay id that getLikeExperiment passes to getExperiment; it is compared for string equality
     * with each experiment's layId.
     */
    private static final String KEY_LIKE_EXPERIMENT_LAY_ID = "839f69b62d8e12304aba6ade6de8ab07";

    /**
     * Preference keys: KEY holds the last fetched settings serialized as JSON, read back by
     * loadCachedConfig; KEY_CURRENT_ID holds the dynamic effect id last applied, read in init
     * before any settings are parsed.
     */
    private static final String KEY = "globalConfig2.0";
    private static final String KEY_CURRENT_ID = "currentId2.0";
    /**
     * Passed as the cache key to Lottie's setAnimation(InputStream, String), so the composition
     * parsed from the downloaded JSON is cached under this fixed key.
     */
    private static final String KEY_LIKE_LOTTIE_JSON = "lottieLikeJson2.0";
    private static final String KEY_LIKE_GUIDE_LOTTIE_JSON = "lottieLikeGuideJson2.0";

    /**
     * Directory under the storage path from getResourceDir; each pack lives there as a zip named
     * md5 + ".zip" next to a folder named by the resource id.
     */
    private static final String DIR_RESOURCES = "resources2.0";
    private static final String FILE_LIKE_JSON = "like.json";
    private static final String FILE_LIKE_SOLID_DRAWABLE = "like_solid.png";
    private static final String FILE_LIKE_HOLLOW_DRAWABLE = "like_hollow.png";
    private static final String FILE_LIKE_SOLID_BIG_DRAWABLE = "like_solid_big.png";
    private static String FILE_LIKE_GUIDE_JSON = "guide.json";
    /**
     * Files checkFolder requires, each non-empty, in every unpacked folder; guide.json is not
     * among them, so a valid folder may lack it and setupGuideAnimation then uses its bundled
     * asset.
     */
    private static String[] likeFileNames = {
            FILE_LIKE_JSON,
            FILE_LIKE_SOLID_DRAWABLE,
            FILE_LIKE_HOLLOW_DRAWABLE,
            FILE_LIKE_SOLID_BIG_DRAWABLE,
    };

    /**
     * Created when the instance is constructed; getConfigApi recreates it if it is ever null.
     */
    private SettingApi configApi = ApiServiceFactory.create(SettingApi.class);

    /**
     * Updated only from a fresh response that has a public section; the default matches
     * PublicBean's default of 3.
     */
    private int playDuration = 3;
    /**
     * Lazy, synchronized singleton; the first call runs the constructor, which reads preferences,
     * applies cached settings and starts the network request.
     */
    public static synchronized GlobalConfigHelper getInstance() {
        if (instance == null) {
            instance = new GlobalConfigHelper();
        }
        return instance;
    }

    /**
     * Id of the resource folder the like getters read from; 0 or below makes getCurrentIdText
     * return "", so every getter uses its bundled fallback.
     */
    private long currentId = 0;
    /**
     * True while cached settings drive downloads; a successful fresh response sets it false so a
     * download chain started from the cache stops at its next step.
     */
    private boolean usePreviousConfig = false;
    /**
     * The last applied settings; getters reload it from the preference cache whenever it is null.
     */
    private SettingBean settingBean;
    private static GlobalConfigHelper instance;
    private Context context;
    //是否开启流量模式
    private boolean freeData = false;
    private boolean enabled = true;
    //是否显示完成弹窗
    private boolean showComplete = true;

    /**
     * The context comes from ForegroundTracker rather than from a caller, so every later file and
     * preference lookup uses that one context.
     */
    private GlobalConfigHelper() {
        init(ForegroundTracker.getAppContext());
    }

    /**
     * Order matters: currentId is read first so the getters have a folder even when the cached
     * JSON is empty; the cached settings may then overwrite it; the asynchronous request applies
     * its result again later.
     */
    private void init(Context context) {
        this.context = context;
        currentId = PreferenceHelper.of(context).getLong(KEY_CURRENT_ID, 0);
        usePreviousConfig();
        requestGlobalConfig();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置点赞图标
     */
    public void setupLikeAnimation(final LottieAnimationView lottieView, final TextView likeTotal) {
        // Stays true unless a non-empty downloaded like.json was handed to Lottie.
        boolean useDef = true;
        // Both views are required; with either one null nothing is loaded, no listener is attached
        // and nothing plays.
        if (lottieView != null && likeTotal != null) {
            //1.1 设置本地文件
            try {
                // Null when currentId is not positive, which skips straight to the bundled asset.
                File file = getResourceFile(context, getCurrentIdText());
                if (file != null && file.exists()) {
                    File likeFile = new File(file, FILE_LIKE_JSON);
                    // File.length() returns 0 for a missing file, so this one test rejects both a
                    // missing and an empty like.json.
                    if (likeFile.length() > 0) {
                        InputStream inputStream = new FileInputStream(likeFile);
                        lottieView.setAnimation(inputStream, KEY_LIKE_LOTTIE_JSON);
                        useDef = false;
                    }
                }
            } catch (Exception e) {
                BLog.e(TAG, e.fillInStackTrace());
            }
            //1.2 设置默认
            if (useDef) {
                lottieView.setAnimation("like_heart.json");
            }

            // Listeners from earlier calls on the same view are cleared so repeated setups do not
            // stack several end handlers.
            lottieView.removeAllAnimatorListeners();
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the animation finishes, the view is switched to the static solid icon,
                    // which itself comes from the pack or the bundled liked drawable.
                    lottieView.setImageDrawable(getLikeSolidDrawable());
                }
            });

            // Lottie reports load and parse failures here instead of throwing; they are only
            // logged, so the view may show nothing.
            lottieView.setFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable throwable) {
                    logError(throwable);
                }

                private void logError(Throwable t) {
                    BLog.e(TAG, "lottie error: %s", t.fillInStackTrace());
                }
            });

            lottieView.playAnimation();
        }
    }

    /**
     * 实线变空心的动画
     */
    public void setupGuideAnimation(final LottieAnimationView lottieView, AnimatorListenerAdapter animatorListener) {
        if (lottieView == null) {
            return;
        }
        boolean useDef = true;
        //1.1 设置本地文件
        try {
            File file = getResourceFile(context, getCurrentIdText());
            if (file != null && file.exists()) {
                File guideFile = new File(file, FILE_LIKE_GUIDE_JSON);
                if (guideFile.length() > 0) {
                    InputStream inputStream = new FileInputStream(guideFile);
                    lottieView.setAnimation(inputStream, KEY_LIKE_GUIDE_LOTTIE_JSON);
                    useDef = false;
                }
            }
        } catch (Exception e) {
            BLog.e(TAG, e.fillInStackTrace());
        }
        //1.2 设置默认
        if (useDef) {
            lottieView.setAnimation("panel_like_guide.json");
        }

        lottieView.removeAllAnimatorListeners();

        // With a caller listener the view is not switched to the hollow icon at the end; the
        // caller decides what to show.
        if (null != animatorListener) {
            lottieView.addAnimatorListener(animatorListener);
        } else {
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieView.setImageDrawable(getLikeHollowDrawable());
                }
            });
        }


        lottieView.setFailureListener(new LottieListener<Throwable>() {
            @Override
            public void onResult(Throwable throwable) {
                logError(throwable);
            }

            private void logError(Throwable t) {
                BLog.e(TAG, "lottie error: %s", t.fillInStackTrace());
            }
        });

        lottieView.playAnimation();
    }

    /**
     * 点赞
     */
    public Drawable getLikeSolidDrawable() {
        Drawable drawable = null;
        File file = getResourceFile(context, getCurrentIdText());
        if (file != null && file.exists()) {
            File likeSolidFile = new File(file, FILE_LIKE_SOLID_DRAWABLE);
            if (likeSolidFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(likeSolidFile.getAbsolutePath());
                // decodeFile returns null for data it cannot decode, which also leads to the
                // fallback.
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    // The display's target density makes the drawable report its size scaled for
                    // this screen rather than at the bitmap's own density.
                    drawable = new BitmapDrawable(bitmap);
                    ((BitmapDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
        }
        if (null == drawable) {
            drawable = getLikedDrawable();
        }
        return drawable;
    }

    /**
     * 点赞
     */
    public Drawable getLikedDrawable() {
        // Bundled liked icon, also the fallback for getLikeSolidDrawable.
        return context.getResources().getDrawable(ResourceIds.DrawableRes.bbq_ic_liked);
    }

    /**
     * 取消点赞
     */
    public Drawable getLikeHollowDrawable() {
        // Same lookup as getLikeSolidDrawable but for like_hollow.png, falling back to the bundled
        // unliked icon from getLikeDrawable.
        Drawable drawable = null;
        File file = getResourceFile(context, getCurrentIdText());
        if (file != null && file.exists()) {
            File likeHollowFile = new File(file, FILE_LIKE_HOLLOW_DRAWABLE);
            if (likeHollowFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(likeHollowFile.getAbsolutePath());
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    drawable = new BitmapDrawable(bitmap);
                    ((BitmapDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
        }
        if (null == drawable) {
            drawable = getLikeDrawable();
        }
        return drawable;
    }

    /**
     * 取消点赞
     */
    public Drawable getLikeDrawable() {
        return context.getResources().getDrawable(ResourceIds.DrawableRes.bbq_ic_like);
    }

    /**
     * 大号实心点赞图标
     */
    public Drawable getLikeSolidBigDrawable() {
        // Same lookup for like_solid_big.png, falling back to the bundled like_solid_big drawable.
        Drawable drawable = null;
        File file = getResourceFile(context, getCurrentIdText());
        if (file != null && file.exists()) {
            File likeHollowFile = new File(file, FILE_LIKE_SOLID_BIG_DRAWABLE);
            if (likeHollowFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(likeHollowFile.getAbsolutePath());
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    drawable = new BitmapDrawable(bitmap);
                    ((BitmapDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
        }
        if (null == drawable) {
            drawable = context.getResources().getDrawable(ResourceIds.DrawableRes.like_solid_big);
        }
        return drawable;
    }

    private void requestGlobalConfig() {
        // Three query parameters are sent: a fixed version code, the token from TokenUtils and the
        // mid from AppInfo.
        Map<String, String> paramsGet = new ParamsBuilder()
                .put("version_code", 30300000)
                .put("mm", TokenUtils.getToken())
                .put("oaid", AppInfo.instance.getMid())
                .getParams();
        getConfigApi().getSetting(paramsGet)
                .enqueue(new ApiCallback<SettingBean>() {
                    @Override
                    public void onDataSuccess(SettingBean data) {
                        BLog.dfmt(TAG, "requestGlobalConfig...data=%s", data);
                        boolean success = false;
                        // A null payload stores and applies nothing; the previously applied
                        // settings stay in effect.
                        if (data != null) {
                            try {
                                // The response is re-serialized with the same JSONField names, so
                                // loadCachedConfig can parse it back into a SettingBean on the
                                // next start.
                                String json = JSON.toJSONString(data);
                                if (!TextUtils.isEmpty(json)) {
                                    PreferenceHelper.of(context).edit().putString(KEY, json).apply();
                                    if (data.publicSetting != null) {
                                        playDuration = data.publicSetting.playDuration;
                                    }
                                    success = true;
                                }
                            } catch (Exception e) {
                                BLog.efmt(TAG, "e=%s", e.fillInStackTrace());
                            }
                        }

                        // Flag first, then apply: clearing usePreviousConfig stops any cached
                        // chain at its next step while the new chain (isPrevious false) runs.
                        // Example: a cached chain is downloading item 1 of 3; when item 1
                        // finishes, downloadZipList(..., 2, true) sees the cleared flag and
                        // returns.
                        if (success) {
                            usePreviousConfig = false;
                            applyConfig(data, false);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure nothing is applied, so the cached settings remain the active
                        // ones.
                        BLog.efmt(TAG, "requestGlobalConfig...t=%s", t.fillInStackTrace());
                    }
                });
    }

    /**
     * Returns null when nothing is cached or the cached JSON cannot be parsed; callers treat null
     * as no settings.
     */
    private SettingBean loadCachedConfig() {
        SettingBean data = null;
        String globalString = PreferenceHelper.of(context).getString(KEY, "");
        if (!TextUtils.isEmpty(globalString)) {
            try {
                data = JSON.parseObject(globalString, SettingBean.class);
            } catch (Exception e) {
                BLog.efmt(TAG, "e=%s", e.fillInStackTrace());
            }
        }
        return data;
    }

    private void usePreviousConfig() {
        SettingBean data = loadCachedConfig();
        BLog.dfmt(TAG, "usePreviousGlobalConfig...data=%s", data);
        // Set even when nothing is cached; applyConfig then returns at once and starts no
        // downloads.
        usePreviousConfig = true;
        applyConfig(data, true);
    }

    private void applyConfig(SettingBean data, boolean isPrevious) {
        BLog.ifmt(TAG, "initGlobalConfig...data=%s", data);
        // Null input leaves every field, including settingBean and currentId, unchanged.
        if (data == null) {
            return;
        }
        this.settingBean = data;

        if (data.publicSetting != null) {
            // Assigned even when dynamic_effect is 0, which switches the like getters to their
            // bundled fallbacks; the value is persisted so the next init starts from it.
            currentId = data.publicSetting.dynamicEffect;
            PreferenceHelper.of(context).edit().putLong(KEY_CURRENT_ID, currentId).apply();
            if (data.publicSetting.freeData != null) {
                freeData = data.publicSetting.freeData.android;
            }
            //1隐藏   0显示
            showComplete = (data.publicSetting.hideComplete != 1);
        }

        // Errors while handling resource files are logged, so the values applied above stay in
        // effect.
        try {
            handleResources(context, data, isPrevious);
        } catch (Exception e) {
            BLog.efmt(TAG, "handleResources...e=%s", e.fillInStackTrace());
        }
    }

    /**
     * Classifies each resource: no zip means download; a zip without a folder is verified and
     * unpacked at once; a folder that fails checkFolder has its zip deleted and is downloaded
     * again. Complete, valid entries are left alone, and the collected list is downloaded in
     * order.
     */
    private void handleResources(final Context context, SettingBean data, final boolean isPrevious) {
        if (data == null || data.resources == null || data.resources.size() == 0) {
            return;
        }

        final List<ResourceBean> downloadList = new ArrayList<>();

        for (ResourceBean resource : data.resources) {
            String zipFileName = getResourceZipName(resource);
            // Null entries are skipped; the zip name is derived from md5, and the folder from id.
            if (resource == null || TextUtils.isEmpty(zipFileName)) {
                continue;
            }
            if (!hasResourceZip(context, zipFileName)) {
                //没有zip文件, 去下载后校验
                downloadList.add(resource);
                continue;
            }
            // Handled synchronously and not queued; if verification fails the zip is deleted, so
            // the next applyConfig sees no zip and queues a download.
            if (!hasResourceFile(context, getResourceId(resource))) {
                //有zip文件但是没有文件夹, zip文件校验
                File zipFile = getResourceZipFile(context, zipFileName);
                checkZipFile(context, resource, zipFile);
                continue;
            }
            // checkFolder has already deleted an invalid folder, so removing the zip as well
            // forces a full download and unpack.
            if (!checkFolder(getResourceFile(context, getResourceId(resource)))) {
                //文件夹校验错误, 删除zip后重新下载
                File zipFile = getResourceZipFile(context, zipFileName);
                deleteRecursively(zipFile);
                downloadList.add(resource);
            }

        }
        // The chain starts at index 0; an empty list returns at once inside downloadZipList.
        downloadZipList(context, downloadList, 0, isPrevious);
    }

    /**
     * Rejects an empty zip or one whose md5 differs from the resource's md5 field by deleting the
     * zip; otherwise unpacks it into the folder named by id and checks the folder's contents.
     */
    private void checkZipFile(Context context, ResourceBean resourceBean, File zipFile) {
        BLog.ifmt(TAG, "checkZipFile...resourceBean=%s, zipFile=%s, zipFile.length=%s", resourceBean, zipFile, zipFile.length());
        if (resourceBean == null || zipFile == null || zipFile.length() <= 0) {
            //单个文件校验错误
            BLog.wfmt(TAG, "zip error");
            deleteRecursively(zipFile);
            return;
        }
        // The digest of the file's bytes is compared with the md5 the server listed; an empty
        // result counts as a mismatch.
        String md5 = Md5Utils.md5(zipFile);
        if (TextUtils.isEmpty(md5) || !md5.equals(resourceBean.md5)) {
            BLog.wfmt(TAG, "md5 error");
            deleteRecursively(zipFile);
            return;
        }
        String id = getResourceId(resourceBean);
        // Unpacks into resources directory/id, the same folder getResourceFile later returns for
        // that id.
        FileUtils.unzip(zipFile.getAbsolutePath(), getResourceFilePath(context, id));
        //单个文件校验后,整个文件夹校验,每个必须有的文件校验
        if (!checkFolder(getResourceFile(context, id))) {
            deleteRecursively(zipFile);
            return;
        }
    }

    /**
     * 文件夹校验
     */
    private boolean checkFolder(File dir) {
        boolean valid = true;
        // A missing directory returns false without deleting anything.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            valid = false;
        } else {
            for (String likeFileName : likeFileNames) {
                boolean isContain = false;
                for (File file : files) {
                    // Empty files do not count, so a zero-length required file fails the check
                    // just as a missing one does.
                    if (file.length() <= 0 || TextUtils.isEmpty(file.getName())) {
                        continue;
                    }
                    if (file.getName().equals(likeFileName)) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain) {
                    valid = false;
                    break;
                }
            }
        }

        if (!valid) {
            BLog.wfmt(TAG, "folder error");
            deleteRecursively(dir);
            return false;
        }
        return true;
    }


    /**
     * Downloads resources[index] and only then moves to index + 1, whether that download succeeds,
     * fails or throws, so at most one download of a chain is in flight.
     */
    private void downloadZipList(final Context context, final List<ResourceBean> resources, final int index, final boolean isPrevious) {
        BLog.ifmt(TAG, "downloadZipList...isPrevious=%s, mUsePreviousGlobalConfig=%s, index=%s, downloadList=%s", isPrevious, usePreviousConfig, index, resources);
        // A chain started from cached settings stops once a fresh response has been applied; that
        // response started its own chain.
        if (isPrevious && !usePreviousConfig) {
            BLog.wfmt(TAG, "downloadZipList...cancel");
            return;
        }
        if (resources == null || resources.size() <= index) {
            return;
        }
        final ResourceBean resource = resources.get(index);
        // Entries without a URL are skipped synchronously, moving straight to the next index.
        if (resource == null || TextUtils.isEmpty(resource.download)) {
            downloadZipList(context, resources, index + 1, isPrevious);
            return;
        }
        try {
            // downloadFile posts both callbacks to the main thread, so checkZipFile and the next
            // step run there.
            downloadFile(context, resource.download, getResourceZipName(resource), new DownloadCallback() {
                @Override
                public void onDownloaded(File zipFile) {
                    BLog.ifmt(TAG, "downloadFile...zipFile: %s", zipFile);
                    checkZipFile(context, resource, zipFile);
                    downloadZipList(context, resources, index + 1, isPrevious);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    BLog.wfmt(TAG, "downloadFile...e=%s", e.fillInStackTrace());
                    downloadZipList(context, resources, index + 1, isPrevious);
                }
            });
        } catch (Exception e) {
            BLog.wfmt(TAG, "downloadZipList...e=%s", e.fillInStackTrace());
            downloadZipList(context, resources, index + 1, isPrevious);
        }
    }

    /**
     * Fetches url asynchronously into resources directory/zipFileName, then reports the file or
     * the error through callback on the main thread.
     */
    private void downloadFile(Context context, String url, String zipFileName, final DownloadCallback callback) {
        // An empty URL returns without calling the callback; downloadZipList filters those out
        // first so its chain does not stall here.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File zipFile = getResourceZipFile(context, zipFileName);
        // Null when the name is empty or resolves outside the resources directory; the failure is
        // reported at once so a chain moves on.
        if (zipFile == null) {
            if (callback != null) {
                callback.onDownloadFailed(new IOException("invalid zip file name: " + zipFileName));
            }
            return;
        }
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // OkHttp runs its callbacks on a background thread; this handler moves the results to the
        // main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadFailed(e);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {

                    InputStream is = null;
                    // Copies the body in 2048-byte chunks until read returns -1.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;

                    try {
                        is = response.body().byteStream();
                        fos = new FileOutputStream(zipFile);
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();

                        // Success is posted only after the whole body is written and flushed.
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloaded(zipFile);
                                }
                            });
                        }

                    } catch (final IOException e) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadFailed(e);
                                }
                            });
                        }
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    }

                } catch (final IOException e) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadFailed(e);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * like 点赞
     */
    public PublicBean.ExperimentBean getLikeExperiment() {
        // Null when no experiment in the current settings carries this lay id.
        return getExperiment(KEY_LIKE_EXPERIMENT_LAY_ID);
    }


    /**
     * Reloads the cache when no settings are applied; returns 0 when there are none or no public
     * section.
     */
    public int getAppListInterval() {
        if (settingBean == null) {
            settingBean = loadCachedConfig();
        }
        if (settingBean != null && settingBean.publicSetting != null) {
            return settingBean.publicSetting.appListInterval;
        }
        return 0;
    }

    public String getServiceUrl() {
        // Unlike the other getters this one does not consult the cache; without applied settings
        // or with an empty value it returns a fixed built-in URL.
        if (settingBean == null || TextUtils.isEmpty(settingBean.serviceUrl)) {
            return "https://service.example/v2/chat/h5/index.html?sysNum=<SYS_NUM>&channelFlag=2&groupId=<GROUP_ID>&robotFlag=36";
        }
        return settingBean.serviceUrl;
    }

    /**
     * 根据layid找到实验
     */
    public PublicBean.ExperimentBean getExperiment(String layId) {
        if (settingBean == null) {
            settingBean = loadCachedConfig();
        }
        if (settingBean != null && settingBean.publicSetting != null && settingBean.publicSetting.experimentList != null) {
            for (PublicBean.ExperimentBean experimentBean : settingBean.publicSetting.experimentList) {
                if (!TextUtils.isEmpty(experimentBean.layId) && experimentBean.layId.equals(layId)) {
                    return experimentBean;
                }
            }
        }
        return null;
    }

    /**
     * Null when no settings can be loaded or the response had no creator section.
     */
    public CreationCenterBean getCreator() {
        if (settingBean == null) {
            settingBean = loadCachedConfig();
        }
        CreationCenterBean creatorBean = null;
        if (settingBean != null) {
            creatorBean = settingBean.creator;
        }
        return creatorBean;
    }

    /**
     * 许可协议
     */
    public LicenseBean getLicense() {
        // Null when no settings can be loaded or the response had no license section.
        if (settingBean == null) {
            settingBean = loadCachedConfig();
        }
        LicenseBean license = null;
        if (settingBean != null) {
            license = settingBean.license;
        }
        return license;
    }

    public LoginLicenseBean getLoginLicense() {
        // Taken from the public section; null when that section or the field is absent.
        if (settingBean == null) {
            settingBean = loadCachedConfig();
        }
        LoginLicenseBean loginLicense = null;
        if (settingBean != null && settingBean.publicSetting != null) {
            loginLicense = settingBean.publicSetting.loginLicense;
        }
        return loginLicense;
    }

    /**
     * b站动态开关
     */
    public boolean isSyncBiliDynamic() {
        // Only the value 1 enables it; any other value, or missing settings, gives false.
        if (settingBean == null) {
            settingBean = loadCachedConfig();
        }
        boolean syncBiliDynamic = false;
        if (settingBean != null && settingBean.creator != null && settingBean.creator.syncBiliDynamic == 1) {
            syncBiliDynamic = true;
        }
        return syncBiliDynamic;
    }

    public boolean isFreeData() {
        return freeData;
    }

    public boolean isShowComplete() {
        return showComplete;
    }

    /**
     * Example: currentId 12 gives "12", i.e. the folder resources directory/12; 0 gives "", for
     * which getResourceFile returns null.
     */
    private String getCurrentIdText() {
        if (currentId > 0) {
            return String.valueOf(currentId);
        } else {
            return "";
        }
    }

    /**
     * Example: id 5 gives "5"; a null bean gives "", which getResourceFile maps to null.
     */
    private String getResourceId(ResourceBean resourceBean) {
        if (resourceBean != null) {
            return String.valueOf(resourceBean.id);
        } else {
            return "";
        }
    }

    /**
     * Example: md5 "abc" gives "abc.zip"; a null bean gives "".
     */
    private String getResourceZipName(ResourceBean resourceBean) {
        if (resourceBean != null) {
            return resourceBean.md5 + ".zip";
        } else {
            return "";
        }
    }

    private boolean hasResourceZip(Context context, String zipFileName) {
        if (TextUtils.isEmpty(zipFileName)) {
            return false;
        }
        File zipFile = getResourceZipFile(context, zipFileName);
        return zipFile != null && zipFile.exists();
    }

    /**
     * Rejects names whose resolved path leaves the resources directory, such as one starting with
     * "../".
     */
    private File getResourceZipFile(Context context, String zipFileName) {
        if (TextUtils.isEmpty(zipFileName)) {
            return null;
        }
        File resourceDir = getResourceDir(context);
        File zipFile = new File(resourceDir, zipFileName);
        if (!isInsideDir(resourceDir, zipFile)) {
            BLog.wfmt(TAG, "zip file outside resource dir: %s", zipFileName);
            return null;
        }
        return zipFile;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing; appending the separator
     * stops a sibling such as resources2.0x from passing as a prefix match, and the directory
     * itself does not count as inside. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean hasResourceFile(Context context, String id) {
        File file = getResourceFile(context, id);
        return file != null && file.exists();
    }

    /**
     * Returns "" when id is empty, since getResourceFile then returns null.
     */
    private String getResourceFilePath(Context context, String id) {
        File file = getResourceFile(context, id);
        return file == null ? "" : file.getAbsolutePath();
    }

    private File getResourceFile(Context context, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new File(getResourceDir(context), id);
    }

    /**
     * Builds storage root/Android/data/package name/resources2.0 and creates any missing
     * directories; every lookup calls it, so a deleted directory is recreated on the next access.
     */
    private static File getResourceDir(Context context) {

        File resourceDir = new File(getStorageDir(context),
                File.separator + "Android" + File.separator + "data"
                        + File.separator + context.getPackageName()
                        + File.separator + DIR_RESOURCES
        );

        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        return resourceDir;
    }

    /**
     * Uses the external storage root when it exists, otherwise the app's internal files directory;
     * the same Android/data suffix is appended in both cases.
     */
    private static File getStorageDir(Context context) {
        File sd = Environment.getExternalStorageDirectory();
        if (sd.exists()) {
            return sd;
        } else {
            return context.getFilesDir();
        }
    }

    /**
     * Depth-first: children are removed before their directory, since File.delete fails on a
     * non-empty directory. Null input does nothing.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null && files.length > 0) {
                for (File child : files) {
                    deleteRecursively(child);
                    child.delete();
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Service interface for the settings endpoint; requestGlobalConfig receives the SettingBean
     * carried inside the GeneralResponse.
     */
    @BaseUrl("https://api.example")
    public interface SettingApi {
        @GET("/bbq/app-bbq/setting")
        ApiCall<GeneralResponse<SettingBean>> getSetting(@QueryMap Map<String, String> params);
    }

    /**
     * Recreates the service if the field is null.
     */
    private SettingApi getConfigApi() {
        if (configApi == null) {
            configApi = ApiServiceFactory.create(SettingApi.class);
        }
        return configApi;
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * downloadFile delivers both methods on the main thread.
     */
    public interface DownloadCallback {
        void onDownloaded(File zipFile);

        void onDownloadFailed(Exception e);
    }

    @Keep
    public static class SettingBean {
        @JSONField(name = "public")
        public PublicBean publicSetting;
        @JSONField(name = "update")
        public UpdateBean updateSetting;
        @JSONField(name = "resources")
        public List<ResourceBean> resources;
        @JSONField(name = "creator")
        public CreationCenterBean creator;
        @JSONField(name = "license")
        public LicenseBean license;
        @JSONField(name = "cs_h5_url")
        public String serviceUrl;

        @Override
        public String toString() {
            return "SettingBean{" +
                    "publicSetting=" + publicSetting +
                    ", updateSetting=" + updateSetting +
                    ", resources=" + resources +
                    ", creator=" + creator +
                    ", license=" + license +
                    ", serviceUrl=" + serviceUrl +
                    '}';
        }
    }

    @Keep
    public static class PublicBean {
        @JSONField(name = "dynamic_effect")
        public long dynamicEffect;
        @JSONField(name = "free_data")
        public FreeData freeData;
        @JSONField(name = "play_duration")
        public int playDuration = 3;
        @JSONField(name = "global")
        public GlobalBean globalSetting;
        @JSONField(name = "experiment")
        public List<ExperimentBean> experimentList;
        @JSONField(name = "applist_report_interval")
        public int appListInterval;
        //关闭完成弹窗  0显示 1隐藏
        @JSONField(name = "hide_comple_info")
        public int hideComplete;
        @JSONField(name = "login_license")
        public LoginLicenseBean loginLicense;

        @Keep
        public static class ExperimentBean {

            @Override
            public String toString() {
                return "ExperimentBean{" +
                        "page=" + page +
                        ", expId=" + expId +
                        ", expName=" + expName +
                        '}';
            }

            @JSONField(name = "page")
            public String page;
            @JSONField(name = "exp_id")
            public String expId = "0";
            @JSONField(name = "exp_name")
            public String expName;
            @JSONField(name = "lay_name")
            public String layName;
            @JSONField(name = "lay_id")
            public String layId;
        }

        @Keep
        public static class FreeData {
            @JSONField(name = "ios")
            public boolean ios;
            @JSONField(name = "android")
            public boolean android;

            @Override
            public String toString() {
                return "FreeData{" +
                        "ios=" + ios +
                        ", android=" + android +
                        '}';
            }
        }

        @Keep
        public static class GlobalBean {
            @JSONField(name = "default")
            public String defaultSetting;
            @JSONField(name = "name")
            public String name;
            @JSONField(name = "version")
            public String version;

            @Override
            public String toString() {
                return "GlobalBean{" +
                        "defaultSetting='" + defaultSetting + '\'' +
                        ", name='" + name + '\'' +
                        ", version='" + version + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "PublicBean{" +
                    "dynamicEffect=" + dynamicEffect +
                    ", globalSetting=" + globalSetting +
                    ", freeData=" + freeData +
                    ", experimentList=" + experimentList +
                    '}';
        }
    }

    @Keep
    public static class UpdateBean {

        @JSONField(name = "new_version")
        public long newVersion;
        @JSONField(name = "info")
        public InfoBean info;

        public boolean hasNewVersion() {
            return newVersion == 1;
        }

        @Keep
        public static class InfoBean {
            @JSONField(name = "id")
            public long id;
            @JSONField(name = "platform")
            public int platform;
            @JSONField(name = "name")
            public String name;
            @JSONField(name = "version")
            public long versionCode;
            @JSONField(name = "title")
            public String title;
            @JSONField(name = "content")
            public String content;
            @JSONField(name = "download")
            public String download;
            @JSONField(name = "md5")
            public String md5;
            @JSONField(name = "file_size")
            public long file_size;
            @JSONField(name = "force")
            public int force;
            @JSONField(name = "status")
            public int status;

            /**
             * True only when force is 1.
             */
            public boolean isForceUpdate() {
                return force == 1;
            }

            @Override
            public String toString() {
                return "InfoBean{" +
                        "id=" + id +
                        ", platform=" + platform +
                        ", name='" + name + '\'' +
                        ", versionCode=" + versionCode +
                        ", title='" + title + '\'' +
                        ", content='" + content + '\'' +
                        ", download='" + download + '\'' +
                        ", md5='" + md5 + '\'' +
                        ", file_size=" + file_size +
                        ", force=" + force +
                        ", status=" + status +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "UpdateBean{" +
                    "newVersion=" + newVersion +
                    ", info=" + info +
                    '}';
        }
    }

    @Keep
    public static class LicenseBean {
        @JSONField(name = "version")
        public String version;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "content")
        public String content;

        @Override
        public String toString() {
            return "LicenseBean{" +
                    "version='" + version + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    @Keep
    public static class LoginLicenseBean {
        @JSONField(name = "user_agreement")
        public UrlBean userAgreement;
        @JSONField(name = "privacy_policy")
        public UrlBean privacyPolicy;
        @JSONField(name = "community_code")
        public UrlBean communityCode;
        @JSONField(name = "terms")
        public TermsBean terms;

        @Override
        public String toString() {
            return "LoginLicenseBean{" +
                    "userAgreement=" + userAgreement +
                    ", privacyPolicy=" + privacyPolicy +
                    ", communityCode=" + communityCode +
                    ", terms=" + terms +
                    '}';
        }

        @Keep
        public static class TermsBean {
            @JSONField(name = "mobile")
            public UrlBean mobile;
            @JSONField(name = "unicom")
            public UrlBean unicom;
            @JSONField(name = "telecom")
            public UrlBean telecom;

            @Override
            public String toString() {
                return "TermsBean{" +
                        "mobile=" + mobile +
                        ", unicom=" + unicom +
                        ", telecom=" + telecom +
                        '}';
            }
        }

        @Keep
        public static class UrlBean {
            @JSONField(name = "key")
            public String key;
            @JSONField(name = "url")
            public String url;

            @Override
            public String toString() {
                return "UrlBean{" +
                        "key='" + key + '\'' +
                        ", url='" + url + '\'' +
                        '}';
            }
        }
    }

    @Keep
    public static class ResourceBean {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "platform")
        public int platform;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "version")
        public long version;
        @JSONField(name = "download")
        public String download;
        @JSONField(name = "md5")
        public String md5;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "start_time")
        public long startTime;
        @JSONField(name = "end_time")
        public long endTime;

        @Override
        public String toString() {
            return "ResourceBean{" +
                    "id=" + id +
                    ", platform=" + platform +
                    ", name='" + name + '\'' +
                    ", version=" + version +
                    ", download='" + download + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", status=" + status +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    @Keep
    public static class CreationCenterBean {
        @JSONField(name = "video")
        public VideoBean video;
        @JSONField(name = "beauty")
        public BeautyBean beauty;
        @JSONField(name = "sync_bili_dynamic")
        public int syncBiliDynamic;

        @Override
        public String toString() {
            return "CreationCenterBean{" +
                    "video=" + video +
                    "beauty=" + beauty +
                    '}';
        }

        @Keep
        public static class VideoBean {
            @JSONField(name = "id")
            public String id;
            @JSONField(name = "version")
            public String version;
            @JSONField(name = "config")
            public ConfigBean config;

            @Override
            public String toString() {
                return "VideoBean{" +
                        "id='" + id + '\'' +
                        ", version='" + version + '\'' +
                        ", config=" + config +
                        '}';
            }
        }


        @Keep
        public static class ConfigBean {
            @JSONField(name = "resolution")
            public int videoResolution;
            @JSONField(name = "fps")
            public int fps;
            @JSONField(name = "bit_rate")
            public long bitRate;
            @JSONField(name = "brightness")
            public float brightness;
            @JSONField(name = "min_muxvideo_value")
            public int minVideoMuxValue;
            @JSONField(name = "saturation")
            public float saturation;
            @JSONField(name = "color_emperature")
            public float colorEmperature;
            @JSONField(name = "sharpen")
            public float sharpen;

            @Override
            public String toString() {
                return "ConfigBean{" +
                        "videoResolution=" + videoResolution +
                        ", fps=" + fps +
                        ", bitRate=" + bitRate +
                        ", brightness=" + brightness +
                        ", minVideoMuxValue=" + minVideoMuxValue +
                        ", saturation=" + saturation +
                        ", colorEmperature=" + colorEmperature +
                        ", sharpen=" + sharpen +
                        '}';
            }
        }

        @Keep
        public static class BeautyBean {
            @JSONField(name = "id")
            public String id;
            @JSONField(name = "version")
            public String version;
            @JSONField(name = "config")
            public BeautyConfigBean config;

            @Override
            public String toString() {
                // Delegates to Object.toString, so logs show the class name and hash code rather
                // than the fields.
                return super.toString();
            }
        }


        @Keep
        public static class BeautyConfigBean {
            @JSONField(name = "skin")
            public int skin;
            @JSONField(name = "whitening")
            public int whitening;
            @JSONField(name = "eyes")
            public int eyes;
            @JSONField(name = "face")
            public int face;
        }
    }
}
