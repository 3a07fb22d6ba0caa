/*
 * Turns an EditData into a finished video file plus a thumbnail for posting, then describes that
 * file in a pre-upload request. init converts the edit data to a MuxInfo, and for unedited data it
 * takes the first clip's file as the video directly. startMux either goes straight to thumbnail
 * extraction or drives the shared MuxController singleton, retrying failed muxes, and on finish
 * switches to that direct-path state with the output file. The thumbnail is made on an AsyncTask
 * and reported with the video path through ExportCallback.onResult. buildPreUploadRequest reads
 * videoPath, so it only yields a request once init or a finished mux has set it.
 */
package com.bilibili.bbq.editor.submit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.common.CollectionUtils;
import app.common.EditDataConverter2;
import app.common.ForegroundTracker;
import app.common.VideoEngine;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commons.data.MaterialsInfoBean;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.commons.data.RelationChain;
import com.bilibili.bbq.editor.bean.AudioFileClip;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.AudioTrack;
import com.bilibili.bbq.editor.bean.CommonAudioFileTrack;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxController;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxListener;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoSizeCalculator;
import com.bilibili.bbq.editor.videoeditor.editdata.Size;
import com.bilibili.bbq.utils.misc.NetStateUtils;
import app.common.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Not tied to one call: state set by init and by mux callbacks carries over into later startMux,
 * cancel and buildPreUploadRequest calls on the same instance.
 */
public class PostMuxHelper {
    private EditData editData;
    private MuxInfo muxInfo;
    private String videoPath;
    /**
     * True once videoPath names a ready file, so startMux only needs to make a thumbnail and skips
     * the MuxController.
     */
    private boolean directPath = false;
    /**
     * Set when onResult has been delivered; startMux then returns false without doing anything.
     */
    private boolean completed = false;
    private ThumbnailTask thumbnailTask;
    private MuxListener muxListener;
    /**
     * Only ever incremented, so mux errors add up over the whole life of this helper rather than
     * per startMux call.
     */
    private int muxRetryCount;
    /**
     * Set by cancel and cleared at each startMux; generateThumbnail checks it so that no thumbnail
     * task starts after a cancel.
     */
    private boolean cancelled = false;

    /**
     * With a null context or editData nothing is stored, so if init has not succeeded before,
     * muxInfo stays null and startMux returns false.
     */
    public void init(Context context, EditData editData) {
        if (context == null || editData == null) {
            return;
        }
        this.editData = editData;
        muxInfo = EditDataConverter2.convertToVideoInfo(this.editData).getMuxInfo(context);
        // Unedited data needs no mux: the first clip's path becomes the output, which requires
        // bClipList to hold at least one clip.
        if (!this.editData.property.isEdit) {
            directPath = true;
            videoPath = muxInfo.bClipList.get(0).videoPath;
        }
    }

    /**
     * Returns true when work has started and false when a result was already delivered, init never
     * succeeded, or the shared MuxController is busy; the result itself only comes later through
     * the callback.
     */
    public boolean startMux(Context context, ExportCallback callback) {
        if (completed) {
            return false;
        }
        if (muxInfo == null) {
            return false;
        }
        cancelled = false;
        // Direct path: only a thumbnail is made, so callback.onStart and onProgress are not called
        // on this path, just onResult.
        if (directPath) {
            generateThumbnail(context, videoPath, (thumbnail) -> notifyComplete(callback, thumbnail));
            return true;
        }
        // MuxController is a per-context singleton, so a job started from anywhere else blocks
        // this one.
        if (MuxController.getInstance(context).isProcessing()) {
            return false;
        }
        // Drops the listener from an earlier startMux so that one controller does not report to
        // two listeners of this helper.
        if (muxListener != null) {
            MuxController.getInstance(context).unregisterListener(muxListener);
        }
        MuxController.getInstance(context).prepare(muxInfo, false, false);

        muxListener = new MuxListener() {
            @Override
            public String getTaskId() {
                return null;
            }

            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(int progress) {
                // The controller reports whole percent while the callback takes a fraction, e.g.
                // 45 becomes 0.45.
                callback.onProgress(progress / 100f);
            }

            @Override
            public void onFinish(String outputPath, MuxInfo muxInfo) {
                // Switches to the direct path, so a later startMux on this helper (for instance
                // after a cancel during thumbnail work) reuses the output instead of muxing again.
                directPath = true;
                videoPath = outputPath;
                generateThumbnail(context, outputPath, (thumbnail) -> notifyComplete(callback, thumbnail));
            }

            // The lambda above resolves to this copy inside the anonymous class; like the outer
            // method it sets the helper's completed flag and reports the current videoPath.
            private void notifyComplete(ExportCallback callback, String thumbnail) {
                completed = true;
                callback.onResult(thumbnail, videoPath);
            }

            @Override
            public void onError(String error) {
                // Trace: first error makes the count 1 and restarts, second makes it 2 and
                // restarts, third makes it 3 and calls onFailed; the restart reuses the same
                // prepared muxInfo.
                muxRetryCount++;
                if (muxRetryCount < 3) {
                    MuxController.getInstance(context).prepare(muxInfo, false, false).start();
                } else {
                    callback.onFailed();
                }
                BLog.e("MuxTask", "重复合成次数 :" + muxRetryCount);
            }
        };
        MuxController.getInstance(context).start();
        MuxController.getInstance(context).registerListener(muxListener);
        return true;
    }

    private void notifyComplete(ExportCallback callback, String thumbnail) {
        completed = true;
        callback.onResult(thumbnail, videoPath);
    }

    /**
     * Stops every stage: marks the helper cancelled, detaches the listener so no onFinish reaches
     * it, cancels a running thumbnail task, and cancels the controller's current job if it is
     * processing.
     */
    public void cancel(Context context) {
        cancelled = true;
        if (muxListener != null) {
            MuxController.getInstance(context).unregisterListener(muxListener);
        }
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
        if (MuxController.getInstance(context).isProcessing()) {
            MuxController.getInstance(context).cancel();
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Cancels any earlier thumbnail task first, so at most one task is held at a time. After
     * cancel nothing runs and the callback is never called.
     */
    private void generateThumbnail(Context context, String outputPath, ThumbnailTask.ThumbnailCallback callback) {
        if (thumbnailTask != null) {
            thumbnailTask.cancel(true);
            thumbnailTask = null;
        }
        if (cancelled) {
            return;
        }
        thumbnailTask = new ThumbnailTask(callback);
        File cacheDir = context.getExternalCacheDir();
        // Without an external cache directory the task is created but never executed, so the
        // callback does not fire and the caller gets no onResult.
        if (cacheDir != null) {
            thumbnailTask.execute(outputPath, cacheDir.getPath());
        }
    }

    /**
     * Takes the video path and a parent directory as its two parameters, extracts and saves a
     * frame in the background, and hands the saved path (or null) to its callback once on the main
     * thread.
     */
    private static class ThumbnailTask extends AsyncTask<String, Void, String> {
        public interface ThumbnailCallback {
            void onComplete(String result);
        }

        private ThumbnailCallback callback;

        public ThumbnailTask(ThumbnailCallback callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            return extractThumbnail(params);
        }

        @Override
        protected void onPostExecute(String result) {
            deliverResult(result);
        }

        /**
         * Returns null when fewer than two arguments are passed, either is empty, or no frame can
         * be read; that null still reaches the callback, so onResult may get a null thumbnail.
         */
        protected String extractThumbnail(String... args) {
            if (args.length <= 1 || TextUtils.isEmpty(args[0]) || TextUtils.isEmpty(args[1])) {
                return null;
            }
            String sourcePath = args[0];
            String thumbnailParentPath = args[1];
            Bitmap bitmap = null;
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(sourcePath);
                // MediaMetadataRetriever takes the time in microseconds, so 500 * 1000 asks for
                // the frame at 0.5 seconds.
                bitmap = mediaMetadataRetriever.getFrameAtTime(500 * 1000);
            } catch (RuntimeException ex) {
                // The frame could not be read; bitmap stays null.
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException | RuntimeException ex) {
                    // Ignore failures while cleaning up.
                }
            }
            if (bitmap == null) {
                return null;
            }
            File file = new File(sourcePath);
            String name = file.getName();
            // Uses the file name up to its first dot, so "clip.final.mp4" gives "clip". A name
            // without a dot is used whole.
            int dotIndex = name.indexOf(".");
            String dirName = dotIndex < 0 ? name : name.substring(0, dotIndex);
            File parentDir = new File(thumbnailParentPath, dirName);
            // Removes a plain file that sits where the directory should be, so that mkdirs below
            // can create the directory.
            if (!parentDir.isDirectory()) {
                parentDir.delete();
            }
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            // The current time in milliseconds is added to the name, so for clip.mp4 each run
            // writes a new thumb_clip<millis>.png in the clip folder instead of replacing an older
            // one.
            File thumbnailFile = new File(parentDir, "thumb_" + dirName + System.currentTimeMillis() + ".png");
            String thumbnailPath = thumbnailFile.getAbsolutePath();
            BitmapSaver.saveBitmap(bitmap, thumbnailPath);
            return thumbnailPath;
        }

        /**
         * Clears the callback after the first call, so a result is delivered at most once.
         */
        protected void deliverResult(String result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onComplete(result);
                callback = null;
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancel(true); clearing the callback
         * also guards against any late delivery.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            callback = null;
        }
    }

    /**
     * Returns null while videoPath is empty; otherwise a request with a single entry at index 0
     * describing the video file.
     */
    public PreUploadRequestBean buildPreUploadRequest(Context context) {
        PreUploadRequestBean preUploadRequest = null;
        if (!TextUtils.isEmpty(videoPath)) {
            preUploadRequest = new PreUploadRequestBean();
            preUploadRequest.preInfos = new ArrayList<>();
            PreUploadBean item = new PreUploadBean();
            item.fileExt = "mp4"; // 视频类型为mp4
            item.relationChain = new RelationChain();
            item.relationChain.localPath = videoPath;
            item.relationChain.idx = 0;
            // File.length gives the byte count as a decimal string, or "0" if the file does not
            // exist.
            item.size = getFileSize(videoPath);
            item.localPath = videoPath;
            item.mid = AccountService.getInstance().getUserId();
            item.net_state = NetStateUtils.getNetState(ForegroundTracker.getAppContext());
            item.os_version = Build.VERSION.SDK_INT;
            item.materialsInfoBean = buildMaterialsInfo();
            // When the size cannot be read, videoWidth and videoHeight keep the bean's defaults,
            // which the log line below then prints.
            Size size = VideoSizeCalculator.getVideoSizeByPath(VideoEngine.getInstance(), videoPath);
            if (size != null) {
                item.videoHeight = size.getHeight();
                item.videoWidth = size.getWidth();
            }
            BLog.e("MuxInfo", "width =" + item.videoWidth + ",height=" + item.videoHeight);
            preUploadRequest.preInfos.add(item);
        }
        return preUploadRequest;
    }

    private String getFileSize(String videoPath) {
        File file = new File(videoPath);
        return String.valueOf(file.length());
    }

    /**
     * With no editData an empty bean is returned; otherwise it collects background music, props,
     * how and from where the post was created, the template and beauty settings, each from
     * editData.
     */
    private MaterialsInfoBean buildMaterialsInfo() {
        MaterialsInfoBean materialsInfoBean = new MaterialsInfoBean();
        if (editData == null) {
            return materialsInfoBean;
        }
        materialsInfoBean.setRootId(1);
        //这里只取了第一个音频轨道 第一段音频作为背景音乐的信息
        if (CollectionUtils.isNotEmpty(editData.timelines) && CollectionUtils.isNotEmpty(editData.timelines.get(0).audioTracks)) {
            // Only the first audio track of the first timeline counts, and only when it is a
            // CommonAudioFileTrack with clips.
            AudioTrack audioTrack = editData.timelines.get(0).audioTracks.get(0);
            if (audioTrack instanceof CommonAudioFileTrack) {
                CommonAudioFileTrack commonAudioFileTrack = (CommonAudioFileTrack) audioTrack;
                if (CollectionUtils.isNotEmpty(commonAudioFileTrack.audioClips)) {
                    AudioFileClip audioFileClip = commonAudioFileTrack.audioClips.get(0);
                    // A timeline without a resource object is treated like an empty audio resource
                    // list, so no music is set.
                    List<AudioRes> resList = editData.timelines.get(0).resource == null ? null : editData.timelines.get(0).resource.audioRes;
                    if (CollectionUtils.isNotEmpty(resList)) {
                        for (AudioRes audioRes : resList) {
                            // Music is set when a resource's bgmId equals the first clip's resId;
                            // only that id and the clip's left volume are sent, and extra matches
                            // just rebuild the same bean.
                            if (audioRes.bgmId == audioFileClip.resId) {
                                ArrayList<Long> ids = new ArrayList<>();
                                List<Float> audioVolumes = new ArrayList<>();
                                ids.add(audioFileClip.resId);
                                audioVolumes.add(audioFileClip.leftVolume);
                                MaterialsInfoBean.MusicBean musicBean = new MaterialsInfoBean.MusicBean();
                                musicBean.setId(ids);
                                musicBean.setVolumes(audioVolumes);
                                materialsInfoBean.setMusic(musicBean);
                            }
                        }
                    }
                }
            }
        }
        MaterialsInfoBean.PropBean propBean = new MaterialsInfoBean.PropBean();
        // Item ids equal to "0" are dropped, and the prop is only set if any remain, e.g. ["0",
        // "12"] gives ["12"].
        if (CollectionUtils.isNotEmpty(editData.metadata.itemIds)) {
            List<String> items = new ArrayList<>();
            for (String item : editData.metadata.itemIds) {
                if (!StringUtils.isEqual(item, "0")) {
                    items.add(item);
                }
            }
            if (CollectionUtils.isNotEmpty(items)) {
                propBean.setIdByStr(items);
                materialsInfoBean.setProp(propBean);
            }
        }

        MaterialsInfoBean.CreateMethodBean createMethodBean = new MaterialsInfoBean.CreateMethodBean();
        MaterialsInfoBean.CreateSourcesBean createSourcesBean = new MaterialsInfoBean.CreateSourcesBean();

        // editData.metadata is dereferenced without a null check, so it must be set whenever
        // editData is.
        Map<String, String> description = editData.metadata.description;
        List<Integer> ids = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(description)) {
            String create = description.get("create");

            String musicid = description.get("musicid");
            String topicid = description.get("topicid");
            String itemid = description.get("itemid");
            // A missing create key leaves ids empty; "record" gives 1 and any other non-empty
            // value gives 2.
            if (!TextUtils.isEmpty(create)) {
                if (StringUtils.isEqual(create, "record")) {
                    ids.add(1);
                } else {
                    ids.add(2);
                }
            }

            String entrance = description.get("entrance");
            // Entrance maps to a source code: music 2, topic 3, item 4, any other non-empty value
            // 1. A music id must be numeric, since Long.valueOf throws NumberFormatException and
            // that aborts this method.
            if (!TextUtils.isEmpty(entrance)) {
                if (StringUtils.isEqual(entrance, "music")) {
                    createSourcesBean.setFrom(2);
                    if (!TextUtils.isEmpty(musicid)) {
                        ArrayList<Long> sourIds = new ArrayList<>();
                        sourIds.add(Long.valueOf(musicid));
                        createSourcesBean.setId(sourIds);
                    }
                } else if (StringUtils.isEqual(entrance, "topic")) {
                    createSourcesBean.setFrom(3);
                    if (!TextUtils.isEmpty(topicid)) {
                        List<String> sourIds = new ArrayList<>();
                        sourIds.add(topicid);
                        createSourcesBean.setIdByStr(sourIds);
                    }
                } else if (StringUtils.isEqual(entrance, "item")) {
                    createSourcesBean.setFrom(4);
                    if (!TextUtils.isEmpty(itemid)) {
                        List<String> sourIds = new ArrayList<>();
                        sourIds.add(itemid);
                        createSourcesBean.setIdByStr(sourIds);
                    }
                } else {
                    createSourcesBean.setFrom(1);
                }
            }
        }
        // The create method and create sources are attached in every case, even when ids is empty
        // or no source was set.
        createMethodBean.setId(ids);
        materialsInfoBean.setCreateMethod(createMethodBean);
        materialsInfoBean.setCreateSources(createSourcesBean);

        MaterialsInfoBean.TemplatesBean templatesBean = new MaterialsInfoBean.TemplatesBean();
        List<Integer> templateids = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(description)) {
            String templateId = description.get("templateId");
            // Only a null check is made, so any templateId that is not an integer makes
            // Integer.valueOf throw out of this method.
            if (templateId != null) {
                templateids.add(Integer.valueOf(templateId));
                templatesBean.setId(templateids);
                materialsInfoBean.setTemplate(templatesBean);
            }
        }
        MaterialsInfoBean.MakeUpBean makeUpBean = new MaterialsInfoBean.MakeUpBean();
        // The make-up bean is attached whenever description has entries, even if no beauty key is
        // present; Boolean.valueOf is true only for "true" in any case, and the numeric keys must
        // parse as integers.
        if (CollectionUtils.isNotEmpty(description)) {
            String enable = description.get("beauty_enabled");
            if (!TextUtils.isEmpty(enable)) {
                makeUpBean.setEnabled(Boolean.valueOf(enable));
            }
            String whiteness = description.get("beauty_whitening");
            if (!TextUtils.isEmpty(whiteness)) {
                makeUpBean.setWhitening(Integer.valueOf(whiteness));
            }
            String buffering = description.get("beauty_buffering");
            if (!TextUtils.isEmpty(buffering)) {
                makeUpBean.setBuffing(Integer.valueOf(buffering));
            }
            String faceLift = description.get("beauty_face_lift");
            if (!TextUtils.isEmpty(faceLift)) {
                makeUpBean.setFaceLift(Integer.valueOf(faceLift));
            }
            String bigeyes = description.get("beauty_big_eye");
            if (!TextUtils.isEmpty(bigeyes)) {
                makeUpBean.setBigEye(Integer.valueOf(bigeyes));
            }
            materialsInfoBean.setMakeUpBean(makeUpBean);
        }
        return materialsInfoBean;
    }

    /**
     * Receives export events: onStart and onProgress come only on the mux path, onResult may carry
     * a null thumbnail, and onFailed comes on the third mux error.
     */
    public interface ExportCallback {
        void onStart();

        void onProgress(float percentage);

        void onResult(String thumbnail, String outputPath);

        void onFailed();
    }
}
