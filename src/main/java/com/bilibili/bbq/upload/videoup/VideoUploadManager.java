/*
 * Runs video submission as a single shared instance: addToUploadList sends a pre-upload request,
 * and on success saveMaterials turns each response into a stored DraftEntity task.
 * loadPendingEntity then takes the store's current task and, when it has a video path, a positive
 * svid and pre-auth, starts a VideoUploader with internalListener attached. Uploader success posts
 * the upload callback, whose SubmitCallback records the outcome, notifies listeners and calls
 * clearCurrent, which loads the next pending task. The pre-upload request, draft tag, type and
 * result listener are fields shared between each request and its asynchronous callback.
 */
package com.bilibili.bbq.upload.videoup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.common.DataHelper;
import app.common.DraftEntity;
import app.common.PreUploadData;
import app.common.PreUploadResponse;
import app.common.ResourceIds;
import app.common.UploadApi;
import app.common.UploadManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.avatar.ImageChooseHelper;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.commons.data.MaterialsInfoBean;
import com.bilibili.bbq.commons.data.MaterialsRequestBean;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.commons.data.RelationChain;
import com.bilibili.bbq.upload.videoup.model.TaskSpeed;
import com.bilibili.qing.R;
import com.bilibili.bbq.utils.misc.FileHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * This is class for submit video
 */

public class VideoUploadManager {

    /**
     * Held weakly and read only by showPhoneBindDialog, so the singleton does not keep the
     * caller's context alive; if it has been collected, the dialog is skipped.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Application context used for the task store, uploads, image upload and file copies.
     */
    private final Context appContext;

    /**
     * Built by the first getInstance call; later calls get the same object, and their context
     * argument is ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static VideoUploadManager instance;

    /**
     * Task being uploaded; null means idle, which is the only case in which loadPendingEntity
     * picks another task.
     */
    private DraftEntity currentEntity;

    /**
     * Stored as the coverPath of the first job that saveMaterials creates.
     */
    private String draftTag;

    /**
     * Copied into every saved job; internalListener uses it to decide whether a finished clip
     * submits at once (0) or only when it is the last one (1).
     */
    private int svType;

    /**
     * Reused by startUpload while non-null; clearCurrent detaches and drops it.
     */
    private VideoUploader uploadTask;

    /**
     * Replaced by each addToUploadList; saveMaterials pairs response i with preInfos entry i, so
     * the server's response order must match this list.
     */
    private PreUploadRequestBean preUploadRequest = new PreUploadRequestBean();

    /**
     * Gets 0 and an empty message after a pre-upload succeeds, or the API error code and message
     * when it fails.
     */
    ResultListener resultListener;

    private VideoUploadManager(Context context) {
        contextRef = new WeakReference<>(context);
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static VideoUploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoUploadManager(context);
        }
        return instance;
    }


    /**
     * 预上传，成功后保存上传任务
     */
    public void addToUploadList(PreUploadRequestBean request, String tag, int type, boolean dynamicSync, ResultListener listener) {
        Log.i("VideoUploadManager", "addToUploadList  = " + request.toString());
        Log.i("VideoUploadManager", "svType  = " + type);
        // PreUploadCallback and saveMaterials read these fields once the request answers, so a
        // second call before then replaces them for the first request too.
        draftTag = tag;
        svType = type;
        preUploadRequest = request;
        resultListener = listener;
        if (type == 0) {//只预上传第一个视频
            // Requires at least one preInfos entry; the copy carries the first clip's fields
            // without its relationChain and turns dynamicSync into 1 or 0.
            PreUploadBean bean = request.preInfos.get(0);
            PreUploadRequestBean singleRequest = new PreUploadRequestBean();
            singleRequest.preInfos = new ArrayList<>();
            PreUploadBean copy = new PreUploadBean();
            copy.extension = bean.extension;
            copy.fileExt = bean.fileExt;
            copy.materialsInfoBean = bean.materialsInfoBean;
            copy.title = bean.title;
            copy.videoHeight = bean.videoHeight;
            copy.videoWidth = bean.videoWidth;
            copy.relationChain = null;
            // Reads the first bean's relationChain, so it must be non-null; the localPath set here
            // is then replaced by the bean's own localPath.
            copy.localPath = bean.relationChain.localPath;
            copy.size = bean.size;
            copy.localPath = bean.localPath;
            copy.mid = bean.mid;
            copy.net_state = bean.net_state;
            copy.os_version = bean.os_version;
            copy.dynamicSync = dynamicSync ? 1 : 0;
            singleRequest.preInfos.add(copy);
            com.bilibili.okretro.ServiceGenerator.createService(UploadApi.class)
                    .preUpload(singleRequest.toPreInfo())
                    .enqueue(new PreUploadCallback());
        } else {
            // Any other type sends every entry as given; dynamicSync is not applied to them.
            com.bilibili.okretro.ServiceGenerator.createService(UploadApi.class)
                    .preUpload(request.toPreInfo())
                    .enqueue(new PreUploadCallback());
        }
    }


    /**
     * Null is ignored; status 2 is the same value saveMaterials gives new jobs, and after the
     * store update the next pending task may start at once if none is running.
     */
    public void enqueueEntity(DraftEntity entity) {
        if (entity == null) {
            return;
        }
        entity.status = 2;
        UploadManager.getInstance(appContext).updateTask(entity);
        loadPendingEntity();
    }

    private void loadPendingEntity() {
        // While a task is current this does nothing; otherwise a stored task starts only with a
        // non-empty videoPath, an svid above 0 and a non-empty preAuth.
        if (!hasCurrentEntity()) {
            currentEntity = UploadManager.getInstance(appContext).getCurrentTask();
            if (currentEntity != null) {
                if (!TextUtils.isEmpty(currentEntity.videoPath)) {
                    Log.i("VideoUploadManager", "mCurrentEntity  = " + currentEntity.toString());
                    if (currentEntity.svid > 0 && !TextUtils.isEmpty(currentEntity.preAuth)) {
                        // A missing coverUrl starts a cover upload that runs alongside the video
                        // upload.
                        if (currentEntity.coverUrl == null) {
                            prepareCover(currentEntity.coverPath);
                        }
                        startUpload(currentEntity);
                        return;
                    }
                }
            }
            // A task that fails these checks is not started and leaves the manager idle.
            currentEntity = null;
        }
    }

    private final class PreUploadCallback extends com.bilibili.okretro.BiliApiDataCallback {

        @Override
        public void onDataSuccess(Object data) {
            onPreUploadSuccess((PreUploadResponse) data);
        }

        @Override
        public void onError(Throwable t) {
            if (t != null) {

                // API errors pass their server code to resultListener, while other throwables skip
                // it; either way, every manager listener then gets onFailure with type 0.
                if (t instanceof BiliApiException) {
                    resultListener.onResult(((BiliApiException) t).mCode, t.getMessage());
                    // 未绑定手机
                    if (((BiliApiException) t).mCode == 5000005) {
                        showPhoneBindDialog();
                    }
                }
                for(UploadListener listener : listeners){
                    listener.onFailure(0, null);
                }
                // loadPendingEntity pulls the next pending task from the store when none is uploading.
                loadPendingEntity();
            }

        }

        public void onPreUploadSuccess(PreUploadResponse data) {
            // A null reply or one without responses does nothing. Tasks are saved before onResult
            // and loadPendingEntity, so the store already holds them when the next task is looked
            // up.
            if (data != null && data.preResps != null && data.preResps.size() >= 1) {
                saveMaterials(data);
                resultListener.onResult(0, "");
                loadPendingEntity();
            }
        }
    }

    /**
     * 将预上传结果保存为上传任务
     */
    private void saveMaterials(PreUploadResponse data) {
        // One materials request gathers the entries of all clips and is stored only on the last
        // job.
        MaterialsRequestBean request = new MaterialsRequestBean();
        request.materials = new ArrayList<>();
        long root_svid = -1;
        String topic = null;
        // Example with responses for svids 11, 12 and 13: all three jobs get rootSvid 11 and the
        // first clip's extension as topic, only the first gets draftTag as coverPath, and only the
        // third gets lastOne 1 and the materials JSON.
        for (int i = 0; i < data.preResps.size(); i++) {
            PreUploadData resp = data.preResps.get(i);
            PreUploadBean preUploadInfo = preUploadRequest.preInfos.get(i);
            RelationChain chain = preUploadInfo.relationChain;
            DraftEntity job = new DraftEntity();
            //设置主任务svid
            if (i == 0) {
                root_svid = resp.svid;
                topic = preUploadInfo.extension;
                job.coverPath = draftTag;
            }
            job.svid = resp.svid;
            job.rootSvid = root_svid;
            job.preAuth = resp.auth;
            job.preUrls = DataHelper.buildMirrorUrls(resp.endPoint, resp.uposUri, resp.endpoints);
            job.env = resp.env;
            job.mid = AccountService.getInstance().getUserId();
            job.localTime = System.currentTimeMillis();
            job.topic = topic;
            job.title = preUploadInfo.title;
            // Copies the clip from its relationChain path into app storage under the svid, so
            // relationChain must be non-null for every entry.
            job.videoPath = copyDraftVideo(chain.localPath, Long.toString(job.svid));
            job.status = 2;
            job.needErrorHint = 0;
            job.svType = svType;
            job.idx = preUploadInfo.relationChain.idx;
            job.videoWidth = preUploadInfo.videoWidth;
            job.videoHeight = preUploadInfo.videoHeight;

            if (preUploadInfo.materialsInfoBean != null) {
                request.materials.add(parseMaterials(preUploadInfo.materialsInfoBean.toJsonString(), resp.svid));
            }
            if (i == data.preResps.size() - 1) {
                //没有素材则不提交素材。
                if (request.materials.size() == 0) {
                    request.materials = null;
                }
                job.mmaterialsRequest = request.toJsonString();
                job.lastOne = 1;
            } else {
                job.lastOne = 0;
            }
            // Child indexes are joined with a trailing comma, so [2, 3] gives "2,3,", and no
            // children gives an empty string.
            String childIdxs = "";
            if (chain.childrenIdxs != null && chain.childrenIdxs.size() > 0) {
                for (Integer idx : chain.childrenIdxs) {
                    childIdxs += idx + ",";
                }
            }
            job.childIdxs = childIdxs;
            // One stored task per response, added in response order.
            UploadManager.getInstance(appContext).addTask(job);
        }
    }

    /**
     * Rebuilds the bean from its JSON with fastjson, so the svid is set on a new object rather
     * than on the draft's own bean.
     */
    private MaterialsInfoBean parseMaterials(String materialsJson, long svid) {
        JSONObject json = JSONObject.parseObject(materialsJson);
        MaterialsInfoBean info = JSON.toJavaObject(json, MaterialsInfoBean.class);
        info.svid = svid;
        return info;
    }

    /**
     * Receives the result of submitCover; neither branch changes any state.
     */
    private final class CoverUploadCallback extends com.bilibili.okretro.BiliApiDataCallback {

        @Override
        public void onDataSuccess(Object data) {
            onCoverSuccess((String) data);
        }

        @Override
        public void onError(Throwable t) {

        }

        public void onCoverSuccess(String covet_url) {

        }
    }

    /**
     * An empty path only logs. The current entity is captured first, so a URL that arrives later
     * goes to the task that asked for it; that task then has its cover submitted at a fixed 1080
     * by 1920 size when its svid is positive.
     */
    private void prepareCover(String coverPath) {
        if (TextUtils.isEmpty(coverPath)) {
            Log.e("VideoUploadManager", "imgPath 参数错误");
            return;
        }
        final DraftEntity entity = currentEntity;
        ImageChooseHelper.uploadImage(appContext, coverPath, new ImageChooseHelper.ToastUploadListener() {
            @Override
            public void onUploadSuccess(Context context, String url) {
                entity.coverUrl = url;
                if (!TextUtils.isEmpty(entity.coverUrl) && entity.svid > 0) {
                    submitCover(entity.svid, entity.coverUrl, 1080, 1920);
                }
            }

            @Override
            public void onUploadFailed(Context context) {
                super.onUploadFailed(context);
            }
        });
    }


    /**
     * Handles the final upload callback: success saves status 0 and error saves status 4,
     * listeners hear onSuccess with the returned id or onFailure type 0, and clearCurrent moves on
     * to the next task.
     */
    private final class SubmitCallback extends com.bilibili.okretro.BiliApiDataCallback {

        @Override
        public void onDataSuccess(Object data) {
            onUploadSuccess((String) data);
        }

        public void onUploadSuccess(String aid) {
            if (currentEntity != null) {
                currentEntity.status = 0;
                UploadManager.getInstance(appContext).updateTask(currentEntity);
            }
            for(UploadListener listener : listeners){
                listener.onSuccess(aid);
            }
            clearCurrent();
        }

        @Override
        public void onError(Throwable t) {
            if (currentEntity != null) {
                currentEntity.status = 4;
                UploadManager.getInstance(appContext).updateTask(currentEntity);
            }
            for(UploadListener listener : listeners){
                listener.onFailure(0, null);
            }
            clearCurrent();
        }
    }

    /**
     * Manager-level observers; internalListener and the callbacks relay uploader and submit events
     * to them, and null or duplicate listeners are not added.
     */
    List<UploadListener> listeners = new ArrayList<>();

    public void addListener(UploadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    /**
     * Attached to each VideoUploader: progress and speed pass straight through, while success and
     * failure act on currentEntity before anything reaches the outer listeners.
     */
    final UploadListener internalListener = new UploadListener() {
        @Override
        public void onProgress(int progress) {
            for (UploadListener listener : listeners) {
                listener.onProgress(progress);
            }
        }

        @Override
        public void onSpeed(TaskSpeed taskSpeed) {
            for (UploadListener listener : listeners) {
                listener.onSpeed(taskSpeed);
            }
        }

        @Override
        public void onSuccess(String result) {
            // For svType 0, every finished clip submits the root svid with its materials; for 1,
            // only the clip marked lastOne does, and earlier clips just clear so the next stored
            // clip starts. Other types leave the task current.
            if (currentEntity != null) {
                Log.d("xxxxx", "mCurrentEntity.mMaterialsRequest:" + currentEntity.mmaterialsRequest);
                if (currentEntity.svType == 0) {
                    com.bilibili.okretro.ServiceGenerator.createService(UploadApi.class).uploadCallback(currentEntity.rootSvid, currentEntity.mmaterialsRequest).enqueue(new SubmitCallback());
                } else if (currentEntity.svType == 1) {
                    if (currentEntity.lastOne == 1) {
                        com.bilibili.okretro.ServiceGenerator.createService(UploadApi.class).uploadCallback(currentEntity.rootSvid, currentEntity.mmaterialsRequest).enqueue(new SubmitCallback());
                    } else {
                        clearCurrent();
                    }

                }
            }
        }

        @Override
        public void onFailure(int errorType, String error_msg) {
            // Failure saves status 4 and relays the error type unchanged before clearing, so the
            // next pending task starts.
            if (currentEntity != null) {
                currentEntity.status = 4;
                UploadManager.getInstance(appContext).updateTask(currentEntity);
            }
            for (UploadListener listener : listeners) {
                listener.onFailure(errorType, error_msg);

            }
            clearCurrent();
        }

        // Pauses are ignored here, and the task stays current.
        @Override
        public void onPause() {

        }
    };


    /**
     * An existing uploader is reused and then gets no new entity; status 3 is saved only after
     * start is called.
     */
    private VideoUploader startUpload(DraftEntity entity) {
        if (uploadTask == null) {
            uploadTask = new VideoUploader(appContext, entity);
        }
        attachListener();
        uploadTask.start();
        currentEntity.status = 3;
        UploadManager.getInstance(appContext).saveTask(currentEntity);
        return uploadTask;
    }

    /**
     * Hooks internalListener onto the current uploader; does nothing when none exists.
     */
    public void attachListener() {
        if (uploadTask != null) {
            uploadTask.addListener(internalListener);
        }
    }

    /**
     * currentEntity must be null before loadPendingEntity runs, or that call would do nothing;
     * this is what chains one finished task to the next.
     */
    public void clearCurrent() {
        if (uploadTask != null) {
            uploadTask.removeListener(internalListener);
            uploadTask = null;
        }
        currentEntity = null;
        loadPendingEntity();

    }

    public boolean hasCurrentEntity() {
        return currentEntity != null;
    }


    /**
     * Sends the cover URL and size for an svid; the reply goes to CoverUploadCallback.
     */
    private void submitCover(long svid, String cover, int width, int height) {
        com.bilibili.okretro.ServiceGenerator.createService(UploadApi.class)
                .uploadHomeImage(svid, cover, width, height)
                .enqueue(new CoverUploadCallback());
    }

    /**
     * Copies into filesDir/DraftVideo under a name made of the svid plus everything from the first
     * dot of the file name: "/sdcard/a/clip.v1.mp4" with svid 42 gives "42.v1.mp4". An empty path
     * returns null, and an IOException returns the original path.
     */
    private String copyDraftVideo(String videoPath, String svid) {
        String draftVideoPath = "";
        try {
            if (TextUtils.isEmpty(videoPath)) {
                return null;
            }
            draftVideoPath = videoPath;
            String fileName = videoPath.substring(draftVideoPath.lastIndexOf("/"));
            final File oldfile = new File(draftVideoPath);
            String extensionName = fileName.indexOf(".") >= 0 ? fileName.substring(fileName.indexOf(".")) : "";
            File parentPath = appContext.getFilesDir();
            File filepath = new File(parentPath.toString(), "DraftVideo");
            // Creates the folder on first use.
            if (!filepath.exists()) {
                filepath.mkdirs();
            }
            File destFile = new File(filepath.toString(), svid + extensionName);
            destFile.createNewFile();
            FileHelper.copyFile(oldfile, destFile);
            BLog.e("VideoUploadManager", "拷贝成功 destFile = " + destFile.toString());
            draftVideoPath = destFile.toString();

        } catch (IOException e) {
            BLog.e("VideoUploadManager", e.getMessage());
        }
        return draftVideoPath;

    }

    /**
     * Shown only while the weakly held context survives; the negative button only dismisses, and
     * the positive one also opens the phone binding web page through the router.
     */
    private void showPhoneBindDialog() {
        final Context context = contextRef.get();
        if (context == null) return;
        BaseAlertDialog.Builder builder = new BaseAlertDialog.Builder(context);
        builder.setCancelable2(false)
                .setIcon(ResourceIds.Drawable2.dialog_icon_mobile_card)
                .setTitle(R.string.phone_binding_title)
                .setMessage(R.string.phone_binding_content)
                .setNegativeButton(R.string.phone_binding_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton(R.string.phone_binding_btn_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                com.bilibili.lib.router.Router.getGlobal()
                        .with(appContext)
                        .setUri(Uri.parse("https://passport.example/account/mobile/security/bindphone/mail/verify?type=interactive"))
                        .open("activity://bbq/web/bbqweb");
            }
        }).createAndShow();
    }


}
