/*
 * Records a sequence of clips against a total time budget and keeps the clips, their resources and
 * their tag ids in three parallel lists. startRecording writes to a timestamped file and registers
 * captureCallback with the player controller. Progress divides engine time by the speed and stops
 * recording when the remaining budget is reached. onEnd reads the file on a background task and
 * appends the results on the UI thread. remainingMicros equals maxMicros minus the speed-adjusted
 * length of the kept clips; setConfig, restoreState and removeLastClip also adjust it. reset must
 * run first, because it creates recordConfig.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import bolts.Task;

import app.common.EditorUtils;

import com.bilibili.bbq.editor.bean.VideoClip;
import com.bilibili.bbq.editor.bean.VideoRes;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.FileDeleter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * 负责处理拍摄控制器
 */
public class RecordController extends ParamController<RecordController.RecordState> {

    /**
     * One tag per kept clip; onEnd appends it together with the clip and resource, and
     * removeLastClip removes the last one.
     */
    private List<String> clipTags = new ArrayList<>();
    /**
     * Resources behind the clips; a resource is deleted only when no remaining clip refers to its
     * id.
     */
    private List<VideoRes> resources = new ArrayList<>();
    private List<VideoClip> clips = new ArrayList<>();
    /**
     * Current settings, replaced as a whole by setConfig and read for speed and limits during
     * recording.
     */
    private RecordState recordConfig;
    /**
     * File of the recording in progress; startRecording sets it and onEnd clears it.
     */
    private String outputPath;
    private Hashtable<String, Object> options = new Hashtable<>();
    private RecordListener progressListener;
    /**
     * Budget left, in speed-adjusted microseconds; startRecording refuses to start when less than
     * 1 000 000 remains.
     */
    private long remainingMicros;
    /**
     * Speed-adjusted length of the current recording, updated by progress callbacks.
     */
    private long elapsedMicros;
    /**
     * recording spans from startRecording to the end of onEnd, stopPending marks a stop requested
     * before 1 s had elapsed, and stopping marks a stop already sent.
     */
    private boolean recording = false;
    private boolean stopPending = false;
    private boolean stopping = false;

    private PlayerController.PlayerStateListener captureCallback = new PlayerController.PlayerStateListener() {
        @Override
        public void onReady() {
            // A ready event restarts elapsed time from zero and tells the listener to reset.
            elapsedMicros = 0L;
            if (progressListener != null) {
                progressListener.onReset();
            }
        }

        @Override
        public void onProgress(long microseconds) {
            // Progress that arrives after a stop was sent is ignored, so stopRecording is not
            // called again.
            if (stopping) {
                return;
            }
            // Engine time is divided by the speed: 2 000 000 us recorded at speed 2 counts as 1
            // 000 000 us of budget.
            elapsedMicros = (long) (microseconds * 1f / recordConfig.speed);
            if (progressListener != null) {
                // The first value is a fraction of maxMicros; the second is elapsedMicros / 1000.
                progressListener.onProgress((elapsedMicros) / (float) recordConfig.maxMicros, elapsedMicros / 1000);
            }
            // A deferred stop fires once 1 000 000 us has elapsed. Otherwise recording stops at
            // the first update at or past the remaining budget; for example, with 4 000 000 left
            // it stops once elapsed time reaches 4 000 000.
            if (stopPending && elapsedMicros >= 1_000_000) {
                stopRecording();
            } else if (elapsedMicros >= remainingMicros) {
                stopRecording();
            }
        }

        @Override
        public void onEnd() {
            // The metadata read runs off the UI thread, and the list updates and listener call run
            // on the UI thread.
            Task.callInBackground(() -> {
                return createResource(outputPath);
            }).continueWith((Task<VideoRes> task) -> {
                VideoRes res = task.getResult();
                // The output file is deleted when the task faulted. A null resource yields a null
                // clip, so nothing is kept, but the state below is still reset.
                if (task.isFaulted()) {
                    FileDeleter.deleteFileAsync(outputPath);
                }
                VideoClip clip = createClip(res);
                long remaining = 0;
                // Only clips with a positive duration are kept, and their speed-adjusted length
                // comes off the budget: a 6 000 000 us clip at speed 2 takes 3 000 000.
                if (clip != null && clip.duration > 0) {
                    clips.add(clip);
                    resources.add(res);
                    clipTags.add(String.valueOf(recordConfig.tagId));
                    remaining = (long) (clip.duration * 1f / clip.speedRate);
                    remainingMicros -= remaining;
                }
                // Resets the recording state whether or not a clip was kept, which lets the next
                // startRecording proceed.
                recording = false;
                stopping = false;
                outputPath = null;
                elapsedMicros = 0L;
                if (progressListener != null) {
                    // Reports the kept clip's share of maxMicros, or 0 when nothing was kept.
                    progressListener.onClipFinished(remaining / (float) recordConfig.maxMicros);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }
    };

    public boolean setConfig(RecordState config) {
        if (config != null) {
            // A camera change is passed to the player, and the budget shifts by the change in
            // maxMicros: raising it from 15 000 000 to 30 000 000 with 5 000 000 left gives 20 000
            // 000. A null config is ignored, and the method returns true in every case.
            if (!(recordConfig.frontCamera == config.frontCamera)) {
                CaptureManager.getInstance().getPlayerController().setFrontCamera(config.frontCamera);
            }
            if (!(recordConfig.speed == config.speed)) {

            }
            if (!(recordConfig.tagId == config.tagId)) {
            }
            if (!(recordConfig.maxMicros == config.maxMicros)) {
                remainingMicros += config.maxMicros - recordConfig.maxMicros;
            }
            recordConfig = config;
        }
        return true;
    }

    public RecordState getConfig() {
        return recordConfig.copy();
    }

    @Override
    public void reset() {
        super.reset();
        // Passes the device check to the player and restores the default settings and a full
        // budget. All clips, resources and tags are dropped without deleting their files.
        CaptureManager.getInstance().getPlayerController().setProblemDevice(isProblemDevice());
        recordConfig = new RecordState();
        progressListener = null;
        remainingMicros = recordConfig.maxMicros;
        resources.clear();
        clips.clear();
        clipTags.clear();
    }

    @Override
    public void saveState(EditDataBuilder builder) {
        // Clips and tags are written only when present. frontCamera, speed and maxMicros are
        // always written as one comma-separated record entry, which restoreState parses.
        if (!clips.isEmpty()) {
            builder.addVideo(resources, clips, recordConfig.frontCamera);
        }
        if (!clipTags.isEmpty()) {
            builder.setItemIds(clipTags);
        }
        builder.putConfig("record", recordConfig.frontCamera
                + "," + recordConfig.speed
                + "," + recordConfig.maxMicros);
    }

    @Override
    public void restoreState(EditDataReader reader) {
        String data = reader.getConfig("record");
        if (!TextUtils.isEmpty(data)) {
            String[] items = data.split(",");
            // Needs at least three parts: "true,2.0,15000000" restores the front camera, speed 2
            // and a 15 000 000 us limit. A malformed speed or limit makes valueOf throw.
            if (items.length >= 3) {
                RecordState config = new RecordState();
                config.frontCamera = Boolean.valueOf(items[0]);
                config.speed = Float.valueOf(items[1]);
                config.maxMicros = Long.valueOf(items[2]);
                setConfig(config);
            }
        }
        // Each restored clip subtracts its speed-adjusted length from the current remainingMicros,
        // and null entries are skipped.
        clips.clear();
        List<VideoClip> clipList = reader.getVideoClips();
        if (clipList != null && !clipList.isEmpty()) {
            for (VideoClip clip : clipList) {
                if (clip == null) {
                    continue;
                }
                clips.add(clip);
                remainingMicros -= (long) (clip.duration * 1f / clip.speedRate);
            }
        }
        resources.clear();
        List<VideoRes> videoResList = reader.getVideoRes();
        if (videoResList != null && !videoResList.isEmpty()) {
            for (VideoRes res : videoResList) {
                if (res == null) {
                    continue;
                }
                resources.add(res);
            }
        }
        clipTags.clear();
        clipTags.addAll(reader.getItemIds());
    }

    public int startRecording(Context context) {
        // Returns 1 when already recording and -2 when less than 1 s of budget remains. It returns
        // -1 when the cache directory or the player start fails, and 0 once the player has
        // started.
        if (recording) {
            return 1;
        }
        if (remainingMicros < 1_000_000L) {
            return -2;
        }
        File parent = new File(EditorUtils.getRecordVideoCacheDir());
        if (!parent.exists() && !parent.mkdirs()) {
            return -1;
        }
        // Names come from the current time to the second, so two starts within one second reuse
        // the name and the older file is deleted first.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String filename = simpleDateFormat.format(new Date(System.currentTimeMillis()))
                + ".mp4";
        File file = new File(parent, filename);
        if (file.exists()) {
            file.delete();
        }
        outputPath = file.getAbsolutePath();
        if (TextUtils.isEmpty(outputPath)) {
            return -1;
        }
        // Cleared before the player starts, so the first progress update is measured from zero.
        elapsedMicros = 0L;
        boolean result = CaptureManager.getInstance()
                .getPlayerController()
                .startRecording(outputPath, captureCallback);
        if (result) {
            recording = true;
            stopping = false;
            stopPending = false;
            return 0;
        } else {
            return -1;
        }
    }

    public int stopRecording() {
        // Returns 1 when not recording or already stopping. Under 1 s it only sets stopPending and
        // returns -2, and captureCallback stops once 1 s is reached. Otherwise it sends the stop
        // and returns 0.
        if (!recording || stopping) {
            return 1;
        }
        if (elapsedMicros < 1_000_000L) {
            stopPending = true;
            return -2;
        }
        stopping = true;
        stopPending = false;
        CaptureManager.getInstance().getPlayerController().stopRecording();
        return 0;
    }

    public boolean isTooShort() {
        // True while the kept clips total less than 1 s: a 15 000 000 limit with 14 500 000 left
        // gives true.
        return recordConfig.maxMicros - remainingMicros < 1_000_000L;
    }

    public boolean isFull() {
        // True once less than the 1 s a recording needs remains (startRecording refuses then).
        return remainingMicros < 1_000_000L;
    }


    /**
     * Duration metadata is in milliseconds and is multiplied to microseconds. An empty name or a
     * missing file returns null. A missing metadata value makes valueOf throw, which faults the
     * onEnd task.
     */
    private VideoRes createResource(String filename) throws IOException {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }
        VideoRes res = new VideoRes();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            //microseconds
            res.duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            res.fps = 60;
            res.direction = 2;
            res.bitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            res.path = file.getAbsolutePath();
            res.scaleType = 1;
            // The id is the current time in milliseconds, and clips link to their resource through
            // it.
            res.id = String.valueOf(System.currentTimeMillis());
            res.name = file.getName();

            res.videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            res.videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            retriever.release();
        }
        return res;
    }

    private VideoClip createClip(VideoRes res) {
        if (res == null) {
            return null;
        }
        // The clip covers the whole resource with no trim and takes the current speed, which later
        // converts its duration into budget time.
        VideoClip clip = new VideoClip();
        clip.duration = res.duration;
        clip.inPoint = 0;//us
        clip.outPoint = clip.duration;//us
        clip.trimIn = 0;//us
        clip.trimOut = clip.duration;//us
        clip.resId = res.id;
        clip.resType = 1;
        clip.speedRate = recordConfig.speed;
        return clip;
    }

    public long removeLastClip() {
        // Works only while not recording: it drops the last clip and tag, returns the clip's
        // speed-adjusted length to the budget, and reports that amount. Otherwise it returns 0.
        if (!recording && clips.size() > 0) {
            if (clipTags.size() > 0) {
                clipTags.remove(clipTags.size() - 1);
            }
            VideoClip clip = clips.remove(clips.size() - 1);
            long delta = (long) (clip.duration * 1f / clip.speedRate);
            remainingMicros += delta;
            // Finds the clip's resource from the end and deletes its file only when no remaining
            // clip shares the id.
            for (int i = resources.size() - 1; i >= 0; i--) {
                if (resources.get(i).id.equals(clip.resId)) {
                    VideoRes res = resources.get(i);
                    boolean shouldDelete = true;
                    for (int j = clips.size() - 1; j >= 0; j--) {
                        if (clips.get(j).resId.equals(res.id)) {
                            shouldDelete = false;
                            break;
                        }
                    }
                    if (shouldDelete) {
                        resources.remove(i);
                        FileDeleter.deleteFileAsync(res.path);
                    }
                    break;
                }
            }
            return delta;
        } else {
            return 0;
        }
    }

    public float[] getClipProgress() {
        if (!recording) {
            // One entry per clip in list order, each a share of maxMicros; null while recording. A
            // 3 000 000 us clip at speed 1 with a 15 000 000 limit gives 0.2.
            float[] result = new float[clips.size()];
            for (int i = clips.size() - 1; i >= 0; i--) {
                VideoClip clip = clips.get(i);
                result[i] = clip.duration * 1f / clip.speedRate / recordConfig.maxMicros;
            }
            return result;
        } else {
            return null;
        }
    }

    public long getTotalSeconds() {
        // Sums the speed-adjusted clip lengths and divides by 1000: clips of 2 000 000 and 1 000
        // 000 us at speed 1 give 3000.
        long total = 0;
        for (VideoClip clip : clips) {
            total += (long) (clip.duration * 1f / clip.speedRate);
        }
        return total / 1000;
    }

    public int[] getFrameRateOptions() {
        return FrameRateOptions.frameRateOptions;
    }

    public void setProgressListener(RecordListener listener) {
        progressListener = listener;
    }

    /**
     * Settings that copy() duplicates by value; the defaults are the non-front camera, speed 1 and
     * a 15 000 000 us limit.
     */
    public static final class RecordState {
        public boolean frontCamera = false;
        public long tagId = 0;
        public float speed = 1f;
        public long maxMicros = 15_000_000L;

        public RecordState copy() {
            RecordState s = new RecordState();
            s.frontCamera = frontCamera;
            s.tagId = tagId;
            s.speed = speed;
            s.maxMicros = maxMicros;
            return s;
        }
    }

    /**
     * 判断是否为需要特殊处理的机型
     */
    private boolean isProblemDevice() {
        boolean isProblemDevice = false;
        String phoneModel = Build.MODEL;
        String phoneManufactor = Build.MANUFACTURER;
        // Compares the upper-cased model and manufacturer against three fixed pairs; a null model
        // or manufacturer counts as no match.
        if (phoneModel != null && phoneManufactor != null) {
            String model = phoneModel.toUpperCase(Locale.ROOT);
            String manuf = phoneManufactor.toUpperCase(Locale.ROOT);
            isProblemDevice = "SM-J7008".equals(model) && "SAMSUNG".equals(manuf)
                    || "HTC ONE A9".equals(model) && "HTC".equals(manuf)
                    || "YQ601".equals(model) && "SMARTISAN".equals(manuf);
        }
        return isProblemDevice;
    }

    /**
     * Receives progress as a fraction of maxMicros, clip completion and reset events, all from
     * captureCallback.
     */
    public interface RecordListener {
        void onProgress(float progress, long seconds);

        void onClipFinished(float progress);

        void onReset();
    }
}
