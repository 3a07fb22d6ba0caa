/*
 * Keeps one process-wide copy of the server's app settings and of the like-button assets those
 * settings point to. init stores the context, restores the effect id and the last saved settings
 * JSON from preferences, and applies them. It then asks the server for fresh settings; a
 * successful reply is saved as JSON and applied the same way. Applying copies flags into fields,
 * then checks each listed resource zip, downloading missing or broken ones one after another,
 * checking them by MD5 and unpacking them into a folder named by the resource id. The like
 * drawables and animation read files from the current effect's folder and fall back to bundled
 * assets; they need init to have run first.
 */
package com.bilibili.bbq.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.View;
import android.widget.TextView;

import common.ApiCall;
import common.ParamMapBuilder;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.okretro.ApiDataCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.xpref.XprefProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still create a single
     * instance.
     */
    private static GlobalConfigHelper instance;

    /**
     * Files a resource folder must hold, each non-empty, for verifyResourceFolder to accept it;
     * the like methods read these same names from the current effect folder.
     */
    private static String[] likeFileNames = {"like.json", "like_solid.png", "like_hollow.png","like_solid_big.png"};

    /**
     * Copied from publicSetting.freeData.android in applySetting; stays false until a setting with
     * a free_data block is applied.
     */
    private boolean freeDataAndroid = false;

    /**
     * Set to false in applySetting when the experiment list holds the matching "feed" entry;
     * nothing in this class sets it back to true.
     */
    private boolean normalFeed = true;

    /**
     * Becomes false only when an applied setting has hideComplete equal to 1.
     */
    private boolean showCompleteInfo = true;

    /**
     * Starts at 3 and is overwritten from publicSetting whenever a setting is applied or freshly
     * fetched.
     */
    private int playDuration = 3;

    /**
     * Names the folder the like assets are read from. It is persisted under "currentId" so init
     * can restore it before any setting arrives. A value of 0 or less means no effect:
     * getCurrentIdString then returns "", getResourceDir returns null, and every like method uses
     * its bundled fallback.
     */
    private long currentId = 0; //特效的id

    /**
     * Set by init. Every preference, file and drawable lookup reads it, so those methods need init
     * to have run first.
     */
    private Context context;

    /**
     * Last applied setting; getCreatorConfig fills it from the cached JSON if nothing has been
     * applied yet.
     */
    private SettingBean setting;

    /**
     * Created in the constructor; getSettingApi creates it again if it is null.
     */
    private SettingApi settingApi;

    /**
     * Zip names whose download is queued or running. prepareResources skips names found here, so a
     * second apply during downloads does not queue the same zip twice. The set is synchronized
     * because download callbacks remove names from the HTTP client's threads.
     */
    private final Set<String> pendingZips = Collections.synchronizedSet(new HashSet<String>());

    private GlobalConfigHelper() {
        settingApi = com.bilibili.okretro.ServiceFactory.create(SettingApi.class);
    }

    public static synchronized GlobalConfigHelper getInstance() {
        if (instance == null) {
            instance = new GlobalConfigHelper();
        }
        return instance;
    }

    /**
     * The order matters. currentId is read first, so like assets work even with no cached setting.
     * The cached setting is applied next, so the app runs on the last known values. Only then is
     * the network request made, and its reply may override both.
     */
    public void init(Context context) {
        this.context = context;
        currentId = XprefProvider.getSharedPreferences(context).getLong("currentId", 0);
        loadPreviousConfig(); //用以前保存的备用
        requestGlobalConfig();
    }

    public boolean isNormalFeed() {
        return normalFeed;
    }

    /**
     * Uses like.json from the current effect folder as the animation. It falls back to the bundled
     * "like_heart.json" when there is no folder, the file is empty or missing, or reading it
     * throws. The listener given to the view makes textView visible again and swaps the view to
     * the solid like drawable once the animation ends.
     */
    public void bindLikeAnimation(LottieAnimationView lottieView, TextView textView) {
        if (lottieView == null || textView == null) {
            return;
        }
        // Stays true unless the custom JSON was handed to the view, so an exception thrown
        // anywhere above still leads to the bundled animation.
        boolean useDefault = true;
        try {
            File likeDir = getResourceDir(context, getCurrentIdString());
            if (likeDir != null && likeDir.exists()) {
                File likeJsonFileFile = new File(likeDir, "like.json");
                // File.length() is 0 for a file that does not exist, so this check also covers a
                // missing like.json.
                if (likeJsonFileFile.length() > 0) {
                    JsonReader jsonReader = new JsonReader(new FileReader(likeJsonFileFile));
                    lottieView.setAnimation(jsonReader, "lottieLikeJson");
                    useDefault = false;
                }
            }
        } catch (Exception e) {
            BLog.e("GlobalConfigHelper", e.fillInStackTrace());
        }
        if (useDefault) {
            lottieView.setAnimation("like_heart.json");
        }
        lottieView.a(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.VISIBLE);
                lottieView.setImageDrawable(getLikeSolidDrawable());
            }
        });
        lottieView.b();
        // Hidden here, after the animation is set up; only the end listener above shows it again.
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes like_solid.png from the current effect folder. It falls back to getLikedDrawable
     * when there is no effect id, the file is missing or empty, or decoding yields no bitmap.
     */
    public Drawable getLikeSolidDrawable() {
        File folder = getResourceDir(context, getCurrentIdString());
        if (folder != null && folder.exists()) {
            File iconFile = new File(folder, "like_solid.png"); //实心的小的
            if (iconFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    // Sets the drawable's target density to the screen's, so the bitmap is scaled
                    // by display metrics rather than drawn at its raw pixel size.
                    drawable.setTargetDensity(context.getResources().getDisplayMetrics());
                    return drawable;
                }
            }
        }
        return getLikedDrawable();
    }

    public Drawable getLikedDrawable() {
        return context.getResources().getDrawable(R.drawable.bbq_ic_liked);
    }

    /**
     * Same lookup as getLikeSolidDrawable but for like_hollow.png, falling back to the bundled
     * bbq_ic_like drawable.
     */
    public Drawable getLikeHollowDrawable() {
        File folder = getResourceDir(context, getCurrentIdString());
        if (folder != null && folder.exists()) {
            File iconFile = new File(folder, "like_hollow.png"); //点赞图标
            if (iconFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    drawable.setTargetDensity(context.getResources().getDisplayMetrics());
                    return drawable;
                }
            }
        }
        return getLikeDefaultDrawable();
    }

    public Drawable getLikeDefaultDrawable() {
        return context.getResources().getDrawable(R.drawable.bbq_ic_like);
    }

    //实心的大的
    public Drawable getLikeSolidBigDrawable(){
        // Same lookup for like_solid_big.png, falling back to the bundled like_solid_big drawable.
        File folder = getResourceDir(context, getCurrentIdString());
        if (folder != null && folder.exists()) {
            File iconFile = new File(folder, "like_solid_big.png"); //实心的大的（点赞图标）
            if (iconFile.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                if (bitmap != null && bitmap.getByteCount() > 0) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    drawable.setTargetDensity(context.getResources().getDisplayMetrics());
                    return drawable;
                }
            }
        }
        return context.getResources().getDrawable(R.drawable.like_solid_big);
    }

    public int getPlayDuration() {
        return playDuration;
    }

    /**
     * Fires one asynchronous request and does not retry. On error only a log line is written, so
     * the values applied from the cache stay in effect.
     */
    private void requestGlobalConfig() {
        Map<String, String> params = new ParamMapBuilder().put("version_code", 171000).build();
        getSettingApi().fetchSetting(params).enqueue(new ApiDataCallback<SettingBean>() {
            @Override
            public void onDataSuccess(@Nullable SettingBean data) {
                handleSetting(data);
            }


            // A reply is applied only after it has been re-serialized and stored under
            // "globalConfig". What loadCachedSetting restores on the next launch is therefore
            // always the last setting applied from the network. If data is null or serializing
            // throws, errorFlag stays true: nothing is stored, and the fields keep their cached
            // values.
            private void handleSetting(@Nullable SettingBean data) {
                BLog.dfmt("GlobalConfigHelper", "requestGlobalConfig...data=%s", data);
                boolean errorFlag = true;
                if (data != null) {
                    try {
                        // The parsed bean is serialized, not the raw response, so the stored JSON
                        // holds only the keys mapped in the bean classes below.
                        String json = com.alibaba.fastjson.JSON.toJSONString(data);
                        if (!TextUtils.isEmpty(json)) {
                            XprefProvider.getSharedPreferences(context).edit().putString("globalConfig", json).apply();
                            errorFlag = false;
                            if (data.publicSetting != null) {
                                playDuration = data.publicSetting.playDuration;
                            }
                        }
                    } catch (Exception e) {
                        BLog.efmt("GlobalConfigHelper", "e=%s", e.fillInStackTrace());
                    }
                }
                if (!errorFlag) {
                    applySetting(data);
                }
            }


            @Override
            public void onError(Throwable t) {
                BLog.efmt("GlobalConfigHelper", "requestGlobalConfig...t=%s", t.fillInStackTrace());
            }
        });
    }

    /**
     * Returns null when nothing is stored or the stored JSON cannot be parsed into SettingBean.
     * Parse errors are logged, not thrown.
     */
    private SettingBean loadCachedSetting() {
        String json = XprefProvider.getSharedPreferences(context).getString("globalConfig", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                return com.alibaba.fastjson.JSON.parseObject(json, SettingBean.class);
            } catch (Exception e) {
                BLog.efmt("GlobalConfigHelper", "e=%s", e.fillInStackTrace());
            }
        }
        return null;
    }

    /**
     * On a first launch the cache is empty, loadCachedSetting returns null and applySetting
     * returns at once, leaving the field defaults in place.
     */
    private void loadPreviousConfig() {
        SettingBean data = loadCachedSetting();
        BLog.dfmt("GlobalConfigHelper", "usePreviousGlobalConfig...data=%s", data);
        applySetting(data);
    }

    /**
     * Copies public settings into the fields, persists the effect id, then passes the whole
     * setting to prepareResources. A null publicSetting leaves every flag unchanged, but resources
     * are still prepared. The new currentId may name a folder that prepareResources has yet to
     * download; until it exists the like methods use their bundled assets.
     */
    private void applySetting(SettingBean data) {
        BLog.ifmt("GlobalConfigHelper", "initGlobalConfig...data=%s", data);
        if (data == null) {
            return;
        }
        setting = data;
        if (data.publicSetting != null) {
            // Example: dynamic_effect 0 makes getCurrentIdString return "", so every like lookup
            // falls back to bundled assets.
            currentId = data.publicSetting.dynamicEffect;
            playDuration = data.publicSetting.playDuration;
            XprefProvider.getSharedPreferences(context).edit().putLong("currentId", currentId).apply();
            if (data.publicSetting.freeData != null) {
                freeDataAndroid = data.publicSetting.freeData.android;
            }
            // Any value other than 1, including the default 0 when the key is absent, shows the
            // complete info.
            showCompleteInfo = (data.publicSetting.hideComplete == 1) ? false : true;
            if (data.publicSetting.experimentList != null) {
                // Null entries are skipped; the loop stops at the first entry whose page and expId
                // both match.
                for (PublicBean.ExperimentBean bean : data.publicSetting.experimentList) {
                    if (bean != null
                            && TextUtils.equals("feed", bean.page)
                            && TextUtils.equals("1dc6176cf69b2d3d0d140049ef5b1203", bean.expId)) {
                        normalFeed = false;
                        break;
                    }
                }
            }
        }
        prepareResources(context, data);
    }

    /**
     * 如果资源包有更新，则去下载资源包，将资源文件下载到本地用来替换原有资源文件
     */
    private void prepareResources(Context context, SettingBean setting) {
        // Sorts each listed resource by its zip name (md5 plus ".zip") and by the folder named
        // after its id. It is skipped when the bean is null, the name is empty, or the name is
        // already pending. It is queued when the zip is not cached. It is unpacked from the cached
        // zip when the folder is missing. It is deleted and queued again when the folder fails
        // verification. A cached zip with a valid folder needs nothing. Downloads start after the
        // loop as a single sequential chain.
        if (setting == null || setting.resources == null || setting.resources.size() == 0) {
            return;
        }
        List<ResourceBean> downloadList = new ArrayList<>();
        for (ResourceBean bean : setting.resources) {
            String zipName = getResourceZipName(bean);
            if (bean == null || TextUtils.isEmpty(zipName) || pendingZips.contains(zipName)) {
                //ignore;
            } else if (!isZipCached(context, zipName)) {
                // Marked pending before the download starts; every path through downloadFromIndex
                // removes the name again.
                pendingZips.add(zipName);
                downloadList.add(bean);
            } else if (!isResourceExtracted(context, getResourceIdString(bean))) {
                verifyZipFile(context, bean, getCacheFile(context, zipName));
            } else if (!verifyResourceFolder(getResourceDir(context, getResourceIdString(bean)))) {
                // verifyResourceFolder has already deleted the bad folder. Deleting the zip too
                // forces a fresh download instead of unpacking the same zip again.
                deleteRecursively(getCacheFile(context, zipName));
                pendingZips.add(zipName);
                downloadList.add(bean);
            }
        }
        downloadFromIndex(context, downloadList, 0);
    }

    /**
     * Accepts a zip only when it is non-empty and its MD5 equals resourceBean.md5; it then unpacks
     * the zip into the id folder and checks the result. Each failure deletes the zip, so the next
     * prepareResources sees it as not cached and downloads it again. When the folder check fails,
     * the folder has already been removed as well.
     */
    private void verifyZipFile(Context context, ResourceBean resourceBean, File zipFile) {
        BLog.ifmt("GlobalConfigHelper", "checkZipFile...resourceBean=%s, zipFile=%s, zipFile.length=%s", resourceBean, zipFile, zipFile.length());
        if (resourceBean == null || zipFile == null || zipFile.length() <= 0) {
            BLog.wfmt("GlobalConfigHelper", "zip error");
            deleteRecursively(zipFile);
            return;
        }
        // An empty digest is treated as a mismatch, so a hashing failure never lets the zip
        // through.
        String md5 = LogConfig.getFileMd5(zipFile);
        if (TextUtils.isEmpty(md5) || !md5.equals(resourceBean.md5)) {
            BLog.wfmt("GlobalConfigHelper", "md5 error");
            deleteRecursively(zipFile);
            return;
        }
        String resourceIdString = getResourceIdString(resourceBean);
        FileUtils.unzip(zipFile, getResourcePath(context, resourceIdString));
        if (!verifyResourceFolder(getResourceDir(context, resourceIdString))) {
            deleteRecursively(zipFile);
            return;
        }
    }


    /**
     * Passes only when dir is an existing directory containing every name in likeFileNames as a
     * non-empty file; extra files are ignored. Any failure deletes the whole folder, so callers
     * can read false as "folder gone". Example: like.json, like_solid.png and like_solid_big.png
     * with an empty like_hollow.png fails on like_hollow.png, and the folder is removed.
     */
    private boolean verifyResourceFolder(File dir) {
        boolean verifyResult = false;
        if (dir != null && dir.exists() && dir.isDirectory()) {
            verifyResult = true;
        } else {
            return verifyResult;
        }

        File[] listFiles = dir.listFiles();
        for (String like_gift_file : likeFileNames) {
            boolean fileCheckResult = false;
            for (File subFile : listFiles) {
                // Empty files are skipped, so a required name present only as an empty file counts
                // as missing.
                if (subFile.length() <= 0 || TextUtils.isEmpty(subFile.getName())) {
                    continue;
                }
                if (subFile.getName().equals(like_gift_file)) {
                    fileCheckResult = true;
                    break;
                }
            }
            if (!fileCheckResult) {
                verifyResult = false;
                break;
            }
        }
        if (!verifyResult) {
            BLog.wfmt("GlobalConfigHelper", "folder error");
            deleteRecursively(dir);
        }
        return verifyResult;
    }

    //下载并解压资源包，下载成功后替换原有的资源文件
    private void downloadFromIndex(Context context, List<ResourceBean> downloadList, int index) {
        // Downloads downloadList[index], then calls itself with index + 1 from the callback. Only
        // one download runs at a time, and the chain ends once index reaches the list size. Each
        // item leaves pendingZips before the chain moves on, whether it was skipped, failed or
        // succeeded, so one failure does not stop later items.
        BLog.ifmt("GlobalConfigHelper", "downloadZipList...downloadList=%s, index=%s", downloadList, index);
        if (downloadList == null || downloadList.size() <= index) {
            return;
        }
        ResourceBean bean = downloadList.get(index);
        // getResourceZipName(null) is "", so for a null bean the remove finds nothing.
        if (bean == null || TextUtils.isEmpty(bean.download)) {
            pendingZips.remove(getResourceZipName(bean));
            downloadFromIndex(context, downloadList, index + 1);
            return;
        }
        try {
            downloadFile(context, bean.download, getResourceZipName(bean), new DownloadListener() {
                @Override
                public void onDownloaded(File result) {
                    BLog.ifmt("GlobalConfigHelper", "zipFile: %s", result);
                    // Verification and unpacking run on the download callback thread before the
                    // name leaves pendingZips, so a concurrent prepareResources cannot queue this
                    // zip while it is being checked.
                    verifyZipFile(context, bean, result);
                    pendingZips.remove(getResourceZipName(bean));
                    downloadFromIndex(context, downloadList, index + 1);
                }

                @Override
                public void onDownloadFailed(Exception e) {
                    BLog.e("GlobalConfigHelper", e.fillInStackTrace());
                    pendingZips.remove(getResourceZipName(bean));
                    downloadFromIndex(context, downloadList, index + 1);
                }
            });
        } catch (Exception e) {
            pendingZips.remove(getResourceZipName(bean));
            downloadFromIndex(context, downloadList, index + 1);
        }
    }

    /**
     * Streams the response body in 2048-byte chunks to fileName inside the resources root and
     * reports the outcome through listener. The file is written on the HTTP client's callback
     * thread. An empty url returns without calling the listener.
     */
    private void downloadFile(Context context, String url, final String fileName, final DownloadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File destFile = getCacheFile(context, fileName);
        // same file with same name, delete it
        if (destFile != null && destFile.exists()) {
            destFile.delete();
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            listener.onDownloadFailed(e);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = null;
                        byte[] buf = new byte[2048];
                        int len = 0;
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(destFile);
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            if (listener != null) {
                                listener.onDownloaded(destFile);
                            }
                        } catch (IOException e) {
                            if (listener != null) {
                                listener.onDownloadFailed(e);
                            }
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                if (listener != null) {
                                    listener.onDownloadFailed(e);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Callbacks from downloadFile; both are invoked on the HTTP client's background thread.
     */
    public interface DownloadListener {
        void onDownloaded(File result);

        void onDownloadFailed(Exception e);
    }

    /**
     * Settings endpoint. The call returns the settings wrapped in GeneralResponse, and
     * requestGlobalConfig receives the SettingBean in onDataSuccess.
     */
    @BaseUrl("https://bbq.bilibili.com")
    public interface SettingApi {
        @GET("/bbq/app-bbq/setting")
        ApiCall<GeneralResponse<SettingBean>> fetchSetting(@QueryMap Map<String, String> queryMap);
    }

    /**
     * When no setting has been applied yet, loads the cached JSON and keeps it in setting. Returns
     * null when neither exists or the setting has no creator block.
     */
    public CreationCenterBean getCreatorConfig() {
        if (setting == null) {
            setting = loadCachedSetting();
        }
        return setting != null ? setting.creator : null;
    }

    public boolean isFreeData() {
        return freeDataAndroid;
    }

    public boolean isShowCompleteInfo() {
        return showCompleteInfo;
    }

    /*****************************************************/

    private String getCurrentIdString() {
        // Only positive ids name a folder; 0 or negative ids give "".
        if (currentId > 0) {
            return String.valueOf(currentId);
        }
        return "";
    }

    private String getResourceIdString(ResourceBean resourceBean) {
        if (resourceBean != null) {
            // The unpack folder is named by the decimal id, e.g. id 42 gives folder "42".
            return String.valueOf(resourceBean.id);
        } else {
            return "";
        }
    }

    /**
     * Names the cached zip after the bean's md5. The name is kept only if File.getName returns it
     * unchanged, meaning it holds no path separator. Example: md5 "abc" gives "abc.zip", while
     * "x/abc" gives "" because getName would return "abc.zip"; that resource is then skipped in
     * prepareResources.
     */
    private String getResourceZipName(ResourceBean resourceBean) {
        if (resourceBean != null) {
            String zipName = resourceBean.md5 + ".zip";
            if (zipName.equals(new File(zipName).getName())) {
                return zipName;
            }
            return "";
        } else {
            return "";
        }
    }

    private boolean isZipCached(Context context, String zipName) {
        if (TextUtils.isEmpty(zipName)) {
            return false;
        }
        File zipFile = getCacheFile(context, zipName);
        return zipFile != null ? zipFile.exists() : false;
    }

    /**
     * Zips sit directly in the resources root, beside the id folders. An empty name gives null,
     * which deleteRecursively ignores.
     */
    private File getCacheFile(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File resourceDir = getResourcesDir(context);
        return new File(resourceDir, fileName);
    }

    private boolean isResourceExtracted(Context context, String resourceIdString) {
        File resourceDir = getResourceDir(context, resourceIdString);
        return resourceDir != null ? resourceDir.exists() : false;
    }

    private String getResourcePath(Context context, String resourceIdString) {
        File resourceDir = getResourceDir(context, resourceIdString);
        return resourceDir != null ? resourceDir.getAbsolutePath() : "";
    }

    /**
     * An empty id gives null, and callers treat null as "no folder".
     */
    private File getResourceDir(Context context, String resourceIdString) {
        if (TextUtils.isEmpty(resourceIdString)) {
            return null;
        }
        File resourceRootDir = getResourcesDir(context);
        return new File(resourceRootDir, resourceIdString);
    }

    /**
     * Builds <storage root>/Android/data/<package>/resources and creates any missing directories
     * on each call.
     */
    private static File getResourcesDir(Context context) {
        String androidDir = File.separator + "Android" + File.separator + "data" + File.separator;
        String databaseDir = context.getPackageName() + File.separator + "resources";
        File resourceDir = new File(getStorageRoot(context), androidDir + databaseDir);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        return resourceDir;
    }

    /**
     * Uses the external storage directory when it exists, otherwise the app's internal files
     * directory.
     */
    private static File getStorageRoot(Context context) {
        File destDir = Environment.getExternalStorageDirectory();
        if (!destDir.exists()) {
            destDir = context.getFilesDir();
        }
        return destDir;
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete does not
     * remove a non-empty directory. A null target is ignored.
     */
    private static void deleteRecursively(File target) {
        if (target == null) {
            return;
        }
        if (target.isDirectory()) {
            File[] cachedFiles = target.listFiles();
            if (cachedFiles != null && cachedFiles.length > 0) {
                for (File subFile : cachedFiles) {
                    deleteRecursively(subFile);
                    subFile.delete();
                }
            }
        }
        target.delete();
    }

    private SettingApi getSettingApi() {
        if (settingApi == null) {
            settingApi = com.bilibili.okretro.ServiceFactory.create(SettingApi.class);
        }
        return settingApi;
    }

    /*****************************************************/

    @Keep
    public static class SettingBean {
        /**
         * fastjson maps keys by these JSONField names, both when loadCachedSetting parses the
         * cache and when handleSetting re-serializes a reply.
         */
        @JSONField(name = "public")
        public PublicBean publicSetting;

        @JSONField(name = "update")
        public UpdateBean updateSetting;

        @JSONField(name = "resources")
        public List<ResourceBean> resources;

        @JSONField(name = "creator")
        public CreationCenterBean creator;

        @Override
        public String toString() {
            return "SettingBean{" +
                    "publicSetting=" + publicSetting +
                    ", updateSetting=" + updateSetting +
                    ", resources=" + resources +
                    ", creator=" + creator +
                    '}';
        }
    }

    @Keep
    public static class PublicBean {
        @JSONField(name = "global")
        public GlobalBean globalSetting;

        /**
         * The initializer keeps 3 when the key is absent from the JSON.
         */
        @JSONField(name = "play_duration")
        public int playDuration = 3;

        /**
         * Becomes currentId in applySetting and so selects the folder the like assets are read
         * from.
         */
        @JSONField(name = "dynamic_effect")
        public long dynamicEffect;

        @JSONField(name = "free_data")
        public FreeData freeData;

        @JSONField(name = "experiment")
        public List<ExperimentBean> experimentList;

        /**
         * 1 hides complete info; any other value shows it.
         */
        @JSONField(name = "hide_comple_info")
        public int hideComplete;

        @Override
        public String toString() {
            return "PublicBean{" +
                    "dynamicEffect=" + dynamicEffect +
                    ", globalSetting=" + globalSetting +
                    ", freeData=" + freeData +
                    ", experimentList=" + experimentList +
                    '}';
        }

        @Keep
        public static class GlobalBean {
            @JSONField(name = "name")
            public String name;

            @JSONField(name = "version")
            public String version;

            @JSONField(name = "default")
            public String defaultSetting;

            @Override
            public String toString() {
                return "GlobalBean{" +
                        "defaultSetting='" + defaultSetting + '\'' +
                        ", name='" + name + '\'' +
                        ", version='" + version + '\'' +
                        '}';
            }
        }

        @Keep
        public static class FreeData {
            @JSONField(name = "ios")
            public boolean ios;

            /**
             * Only this flag is read, copied into freeDataAndroid.
             */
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
        public static class ExperimentBean {
            @JSONField(name = "page")
            public String page;

            /**
             * Compared with the fixed id in applySetting, together with page "feed".
             */
            @JSONField(name = "exp_id")
            public String expId;

            @JSONField(name = "exp_name")
            public String expName;

            @Override
            public String toString() {
                return "ExperimentBean{" +
                        "page=" + page +
                        ", expId=" + expId +
                        ", expName=" + expName +
                        '}';
            }
        }
    }

    @Keep
    public static class UpdateBean {
        @JSONField(name = "new_version")
        public long newVersion;

        @JSONField(name = "info")
        public InfoBean info;

        public boolean hasNewVersion() {
            // True only for the exact value 1.
            return newVersion == 1;
        }

        @Override
        public String toString() {
            return "UpdateBean{" +
                    "newVersion=" + newVersion +
                    ", info=" + info +
                    '}';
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

            public boolean isForceUpdate() {
                // True only for the exact value 1.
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
    }

    @Keep
    public static class ResourceBean {
        /**
         * id names the unpack folder, md5 names the cached zip and must equal its digest, and
         * download is the URL fetched in downloadFromIndex.
         */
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

    //创作中心配置
    @Keep
    public static class CreationCenterBean {
        /**
         * This creator block is what getCreatorConfig returns.
         */
        @JSONField(name = "video")
        public VideoBean video;

        @JSONField(name = "beauty")
        public BeautyBean beauty;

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
        public static class BeautyBean {
            @JSONField(name = "id")
            public String id;

            @JSONField(name = "version")
            public String version;

            @JSONField(name = "config")
            public BeautyConfigBean config;

            @Override
            public String toString() {
                return super.toString();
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
        public static class BeautyConfigBean {
            @JSONField(name = "whitening")
            public int whitening;

            @JSONField(name = "skin")
            public int skin;

            @JSONField(name = "face")
            public int face;

            @JSONField(name = "eyes")
            public int eyes;
        }
    }

    /*****************************************************/
}
