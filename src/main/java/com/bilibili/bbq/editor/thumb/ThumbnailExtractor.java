/*
 * Extracts still frames from one video on a thread pool, caches them as PNG files under the app's
 * external cache, and reports each file path to a caller-supplied Handler. loadVideo opens a
 * shared MediaMetadataRetriever and derives frameInterval, the seconds between sampled frames.
 * requestFrame and requestThumb map an index to frameInterval times index seconds, then either
 * answer at once from the cache or queue an extraction. Scaled frames arrive as message what 1
 * with the index in arg1, and full-size thumbs arrive as what 2. release stops the pool off the
 * calling thread and frees the retriever only after running tasks end.
 */
package com.bilibili.bbq.editor.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.common.ToastUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 抽取缩略图类
 */
public class ThumbnailExtractor {

    private final Context context;
    /**
     * Frames wider than this many pixels are scaled down to it in writeFrame; thumbs are never
     * scaled.
     */
    private final int maxWidth = 300;
    /**
     * Height divided by width of the video as displayed, set by loadVideo and used to give scaled
     * frames their height.
     */
    private float aspectRatio = 00;
    private Handler handler;
    /**
     * Seconds between sampled frames, taken from getSegmentCount; index i maps to i times this
     * value.
     */
    int frameInterval = 0;
    /**
     * Set when the source can't be opened, when its size reads as zero, or when release runs;
     * generateThumbs stops queuing once it is set. Volatile because release writes it from its own
     * thread.
     */
    private volatile boolean stopped = false;
    /**
     * Shared by every worker thread; replaced by loadVideo and freed by release.
     */
    private MediaMetadataRetriever retriever;
    private ExecutorService executor;

    public ThumbnailExtractor(Context ctx) {
        context = ctx;
        if (executor == null) {
            // Three core threads and no bound on the total: the SynchronousQueue holds no tasks,
            // so each submission goes to an idle thread or a new one, and threads above the core
            // three end as soon as they are idle.
            executor = new ThreadPoolExecutor(3, Integer.MAX_VALUE, 0L, TimeUnit.MILLISECONDS,
                    new SynchronousQueue<Runnable>());
        }
    }

    /**
     * Must run before any request, since it sets the retriever and frameInterval they use. A path
     * the retriever can't open shows a toast and sets stopped.
     */
    public void loadVideo(String videoFile) {
        if (TextUtils.isEmpty(videoFile)) {
            return;
        }
        releaseRetriever();
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.parse(videoFile));
        } catch (IllegalArgumentException ex) {
            ToastUtils.showToast(context, "该视频格式异常");
            stopped = true;
            return;
        }
        frameInterval = getSegmentCount(retriever);
        //宽高异常
        if (VideoMetadata.getWidth(retriever) == 0 || VideoMetadata.getHeight(retriever) == 0) {
            stopped = true;
        } else {
            // Example: a 1920 by 1080 source gives 0.5625, so scaled frames become 300 by 168.
            aspectRatio = (float) VideoMetadata.getHeight(retriever) / VideoMetadata.getWidth(retriever);
        }
    }

    /**
     * Must be set before any request, as results are posted to it directly.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Queues frame indexes from 0 up to getFrameCount minus one in order, stopping early once
     * stopped is true; the count is recomputed from the retriever on each pass.
     */
    public void generateThumbs(String videoFile) {
        if (TextUtils.isEmpty(videoFile)) {
            return;
        }
        for (int i = 0; i < getFrameCount(retriever); i++) {
            if (stopped) {
                break;
            }
            requestFrame(videoFile, i);
        }
    }

    public void requestFrame(String videoFile, int secondIndex) {
        if (TextUtils.isEmpty(videoFile)) {
            return;
        }
        if (secondIndex < 0) {
            return;
        }
        // A cached PNG for this time means no extraction; otherwise the work is queued, and it is
        // dropped without notice once the pool is shut down.
        if (getFrameFile(context, videoFile, frameInterval * secondIndex) == null) {
            if (executor != null && !executor.isShutdown()) {
                executor.execute(()-> extractFrame(videoFile, secondIndex));
            }
        } else {
            //通知进行bitmap加载
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = secondIndex;
            msg.obj = getFrameFile(context, videoFile, frameInterval * secondIndex).getAbsolutePath();
            handler.sendMessage(msg);
        }
    }

    private void extractFrame(String videoFile, int secondIndex) {
        // Runs on a pool thread; a message is posted only if the file exists afterwards, so a
        // frame the retriever could not decode produces no message.
        writeFrame(retriever, videoFile, frameInterval * secondIndex);
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = secondIndex;
        File frameFile = getFrameFile(context, videoFile, frameInterval * secondIndex);
        if (frameFile != null) {
            msg.obj = frameFile.getAbsolutePath();
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载未缩放的帧图
     * */
    public void requestThumb(String videoFile, int secondIndex) {
        if (TextUtils.isEmpty(videoFile)) {
            return;
        }
        if (secondIndex < 0) {
            return;
        }
        //判断file是否存在
        File thumbFile = getThumbFile(context, videoFile, frameInterval * secondIndex);
        // Unlike frame messages, the thumb message carries no index, only the path of the unscaled
        // frame saved with a thumb_ prefix.
        if (thumbFile == null) {
            if (executor != null && !executor.isShutdown()) {
                executor.execute(() -> extractThumb(videoFile, secondIndex));
            }
        } else {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = thumbFile.getAbsolutePath();
            handler.sendMessage(msg);
        }
    }

    private void extractThumb(String videoFile, int secondIndex) {
        // writeThumb returns null when the frame can't be decoded or the file already exists, and
        // the message is still sent then, with a null obj.
        String thumbPath = writeThumb(retriever, videoFile, frameInterval * secondIndex);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = thumbPath;
        handler.sendMessage(msg);
    }


    /**
     * atTime is in seconds: 12 seconds becomes 12000000 microseconds and the file 12000000.png, in
     * a folder named after the video's file name.
     */
    private void writeFrame(MediaMetadataRetriever retriever, String videoFile, float atTime) {
        if (TextUtils.isEmpty(videoFile)) {
            return;
        }
        //以微妙为单位
        long atTimeMicro = (long) (atTime * 1000000);
        Bitmap bitmap = retriever.getFrameAtTime(atTimeMicro);
        if (bitmap == null) {
            return;
        }
        //缩放到最大宽度
        if (bitmap.getWidth() > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (int) (aspectRatio * maxWidth), true);
        }
        //写入文件
        if (getFrameFile(context, videoFile, atTime) == null) {
            String fileName = new File(videoFile).getName();
            File thumbDirectory = new File(context.getExternalCacheDir(), fileName);
            if (!thumbDirectory.exists()) {
                thumbDirectory.mkdir();
            }
            File targetFileName = new File(thumbDirectory, atTimeMicro + ".png");
            ThumbBitmapUtils.saveBitmap(bitmap, targetFileName.getAbsolutePath());
        }
        // Recycled whether or not it was saved, so the bitmap must not be used after this call.
        bitmap.recycle();
    }

    /**
     * Follows writeFrame but neither scales nor recycles, and prefixes the name with thumb_;
     * returns the saved path, or null if nothing was written.
     */
    private String writeThumb(MediaMetadataRetriever retriever, String videoFile, float atTime) {
        if (TextUtils.isEmpty(videoFile)) {
            return null;
        }
        //以微妙为单位
        long atTimeMicro = (long) (atTime * 1000000);
        Bitmap bitmap = retriever.getFrameAtTime(atTimeMicro);
        if (bitmap == null) {
            return null;
        }
        if (getThumbFile(context, videoFile, atTime) == null) {
            String fileName = new File(videoFile).getName();
            File thumbDirectory = new File(context.getExternalCacheDir(), fileName);
            if (!thumbDirectory.exists()) {
                thumbDirectory.mkdir();
            }
            File targetFileName = new File(thumbDirectory, "thumb_" + atTimeMicro + ".png");
            ThumbBitmapUtils.saveBitmap(bitmap, targetFileName.getAbsolutePath());
            return targetFileName.getAbsolutePath();
        }
        return null;
    }

    /**
     * Cache lookup that builds the same folder and microsecond name as writeFrame and returns the
     * file only if it exists, creating the folder as a side effect. Videos with the same file name
     * in different folders share one cache folder.
     */
    public static File getFrameFile(Context context, String videoFile, float atTime) {
        if (context == null || TextUtils.isEmpty(videoFile)) {
            return null;
        }
        String fileName = new File(videoFile).getName();
        File frameFile;
        File thumbDirectory = new File(context.getExternalCacheDir(), fileName);
        if (!thumbDirectory.exists()) {
            thumbDirectory.mkdir();
        }
        frameFile = new File(thumbDirectory, ((long) (atTime * 1000000)) + ".png");
        if (frameFile.exists()) {
            return frameFile;
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getFrameFile, but for the thumb_ name that writeThumb uses.
     */
    public static File getThumbFile(Context context, String videoFile, float atTime) {
        if (context == null || TextUtils.isEmpty(videoFile)) {
            return null;
        }
        String fileName = new File(videoFile).getName();
        File frameFile;
        File thumbDirectory = new File(context.getExternalCacheDir(), fileName);
        if (!thumbDirectory.exists()) {
            thumbDirectory.mkdir();
        }
        frameFile = new File(thumbDirectory, "thumb_" + (long) (atTime * 1000000) + ".png");
        if (frameFile.exists()) {
            return frameFile;
        } else {
            return null;
        }
    }


    /**
     * Returns at once: the pool is shut down and awaited on a new thread so the caller is not
     * blocked, and tasks already running still finish before the retriever they share is released.
     */
    public void release() {
        //1.线程池要在子线程中结束
        Thread shutdownThread = new Thread() {
            @Override
            public void run() {
                // Set first so a running generateThumbs loop stops submitting.
                stopped = true;
                executor.shutdown();
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Done only after the pool has ended, since workers still call getFrameAtTime on
                // it until then.
                releaseRetriever();
            }
        };
        shutdownThread.start();
    }

    private void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }

    /**
     * Number of frames to sample: whole seconds divided by the segment count, plus one when the
     * duration in milliseconds leaves a remainder. Example: 95500 ms gives 95 seconds and a
     * segment count of 3, so 31 images cover 93000 ms; 2500 ms remain, giving 32.
     */
    public static int getFrameCount(MediaMetadataRetriever retriever) {
        long videoTotalTime = VideoMetadata.getDuration(retriever);
        //秒
        int videoSeconds = (int) videoTotalTime / 1000;
        int imageCount;
        //应该是秒数的几分之一
        int frameNumber = getSegmentCount(retriever);
        //图片总数
        imageCount = videoSeconds / frameNumber;
        long remainSeconds = videoTotalTime - imageCount * frameNumber * 1000;
        if (remainSeconds == 0) {
            return imageCount;
        } else {
            imageCount++;
            return imageCount;
        }
    }

    /**
     * Always at least 1, even for a zero or unreadable duration, so getFrameCount, hasRemainder
     * and getRemainderRatio never divide by zero.
     */
    public static int getSegmentCount(MediaMetadataRetriever retriever) {
        //总共几秒数
        long totalSeconds = VideoMetadata.getDuration(retriever) / 1000;
        int segementCount = 0;
        //30秒以下： imageCount = 1
        if (totalSeconds < 30) {
            segementCount = 1;
        }
        //30-60s imageCount = 2
        else if (totalSeconds >= 30 && totalSeconds <= 60) {
            segementCount = 2;
        }
        //1分钟到5分钟,imageCount = 3
        else if (totalSeconds > 60 && totalSeconds <= 300) {
            segementCount = 3;
        }
        //5分钟到10分钟 imageCount=4
        else if (totalSeconds > 300 && totalSeconds <= 600) {
            segementCount = 4;
        } else {
            // Above 600 s the value is the seconds divided by 150, rounded up, so 750 s gives 5
            // and 751 s gives 6.
            if (totalSeconds % 150 == 0) {
                return (int) totalSeconds / 150;
            } else {
                return ((int) totalSeconds / 150 + 1);
            }
        }
        return segementCount;
    }

    /**
     * True when the last sampled segment is shorter than the others, using the same arithmetic as
     * getFrameCount; 95500 ms gives true.
     */
    public static boolean hasRemainder(MediaMetadataRetriever retriever) {
        long videoTotalTime = VideoMetadata.getDuration(retriever);
        //秒
        int videoSeconds = (int) videoTotalTime / 1000;
        //应该是秒数的几分之一
        int frameNumber = getSegmentCount(retriever);
        //图片总数
        int imageCount = videoSeconds / frameNumber;
        long remainSeconds = videoTotalTime - imageCount * frameNumber * 1000;
        return remainSeconds != 0;
    }

    /**
     * Length of that last partial segment as a fraction of a full one: 95500 ms leaves 2500 of
     * 3000 ms, about 0.83, and an exact fit gives 0.
     */
    public static float getRemainderRatio(MediaMetadataRetriever retriever) {
        long videoTotalTime = VideoMetadata.getDuration(retriever);
        //秒
        int videoSeconds = (int) videoTotalTime / 1000;
        //应该是秒数的几分之一
        int frameNumber = getSegmentCount(retriever);
        //图片总数
        int imageCount = videoSeconds / frameNumber;
        return ((float) videoTotalTime - imageCount * frameNumber * 1000) / (frameNumber * 1000f);
    }

}
