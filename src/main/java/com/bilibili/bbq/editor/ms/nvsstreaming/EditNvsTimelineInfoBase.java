/*
 * Holds the base output settings for an editing timeline: video size, bitrate, fps, rotation,
 * audio sample rate and channel count, and mute. The constructor fills defaults through init.
 * update then picks a reference file (the first non-image, otherwise the first file), reads its
 * stream-0 dimensions, rotation, data rate and frame rate from the VideoEngine, swaps width and
 * height for portrait sources, aligns the size through VideoResolutionUtil and caps fps at 30.
 * When hadSetTimeLinePic is true, update keeps the existing width and height and does not rotate
 * them, though alignment still runs.
 */
package com.bilibili.bbq.editor.ms.nvsstreaming;

import androidx.annotation.Keep;

import app.common.Dimension;
import app.common.MediaFileInfo;
import app.common.VideoEngine;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.BitmapUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditConfig;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoResolutionUtil;
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.Size;
import com.meicam.sdk.NvsRational;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * 基本信息
 */
@Keep
public class EditNvsTimelineInfoBase implements Serializable {
    private static final String TAG = "EditNvsTimelineInfoBase";

    private static final int MAX_SIZE_RATIO = 2;
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_AUDIO_CHANNEL_COUNT = 2;
    private static final float MIN_VIDEO_SIZE_RATIO = 0.31578946F;
    private static final int DEFAULT_VIDEO_ROTATION = 0;
    /**
     * Map keys that carry the chosen file path and its media info from getBaseNvsFileInfo back to
     * update.
     */
    private static final String KEY_FILEPATH = "key_file_path";
    private static final String KEY_NVS_FILE = "key_nvs_file";

    private static final Size MAX_STAND_VIDEO_LANDSCAPE_SIZE = new Size(1080, 720);
    private static final Size MAX_IMAGE_VIDEO_LANDSCAPE_SIZE = new Size(1920, 1080);
    private static final Size MAX_STAND_VIDEO_PORTRAIT_SIZE = new Size(720, 1080);
    private static final Size MAX_IMAGE_VIDEO_PORTRAIT_SIZE = new Size(1080, 1920);

    private Size mVideoSize;
    // 视频码率
    private int mVideoBitrate;
    private int mFps;

    private boolean mute;
    private int mSampleRate;
    private int mAudioChannelCount;

    private int mVideoRotation;

    /**
     * When true, update leaves the stored size unswapped and does not copy it from the file.
     */
    private boolean hadSetTimeLinePic;

    public EditNvsTimelineInfoBase() {
        init();
    }

    /**
     * Returns false for a null engine, an empty list, missing media info, a missing dimension or a
     * zero width or height. Fields set before the failing step, such as rotation and size, keep
     * their new values.
     */
    public boolean update(VideoEngine videoEngine, List<FileInfo> fileInfoList) {
        BLog.e(TAG, "update nvsStreamingContext: " + videoEngine);
        if (videoEngine == null || VideoEditUtils.isListEmpty(fileInfoList)) {
            return false;
        }

        Map<String, Object> baseNvsFileInfo = getBaseNvsFileInfo(videoEngine, fileInfoList);
        String filePath = (String) baseNvsFileInfo.get(KEY_FILEPATH);
        MediaFileInfo mediaFileInfo = (MediaFileInfo) baseNvsFileInfo.get(KEY_NVS_FILE);
        if (mediaFileInfo == null) {
            BLog.e(TAG, "nvsAVFileInfo == null");
            return false;
        }

        Dimension size = mediaFileInfo.getVideoDimension(0);

        if (size == null) {
            BLog.e(TAG, "BBQNvsSize == null");
            return false;
        }

        BLog.e(TAG, "init size width: " + size.width + " height: " + size.height);
        if (!hadSetTimeLinePic) {
            mVideoSize.setWidth(size.width);
            mVideoSize.setHeight(size.height);
        }

        // Stored even for images, although the portrait check for images uses the file's own
        // rotation below.
        mVideoRotation = mediaFileInfo.getVideoRotation(0);
        //视频处理
        boolean videoDirectionPortrait;
        if (mediaFileInfo.getFileType() == 2) {
            //图片单独读取旋转角度(单位为度)
            int rotation = BitmapUtils.getRotation(filePath);
            // Degrees here, unlike the rotation codes used for videos. For example, an image
            // rotated 90 is treated as portrait.
            videoDirectionPortrait = rotation == 90 || rotation == 270;
        } else {
            videoDirectionPortrait = isVideoDirectionPortrait(mVideoRotation);
        }


        // For example, a 1920x1080 stream with rotation code 1 becomes 1080x1920 before alignment.
        if (!hadSetTimeLinePic && videoDirectionPortrait) {
            //旋转宽高
            mVideoSize.rotate();
        }

        int nvsWidth = mVideoSize.getWidth();
        int nvsHeight = mVideoSize.getHeight();
        if (nvsWidth != 0 && nvsHeight != 0) {
            BLog.e(TAG, "adjust befor width=" + nvsWidth + ",height=" + nvsHeight);
            Size alignedSize = VideoResolutionUtil.createAlignedSize(nvsWidth, nvsHeight, videoDirectionPortrait);
            mVideoSize.setWidth(alignedSize.getWidth());
            mVideoSize.setHeight(alignedSize.getHeight());
            BLog.e(TAG, "adjust after width=" + mVideoSize.getWidth() + ",height=" + mVideoSize.getHeight());
        } else {
            return false;
        }
        // The data rate is narrowed to int.
        mVideoBitrate = (int) mediaFileInfo.getDataRate();
        NvsRational frameRate = mediaFileInfo.getVideoFrameRate(0);
        // Only file type 0 with a non-zero denominator updates fps. Otherwise mFps keeps its
        // previous value. Integer division with a cap: 60000/1001 gives 59, which becomes 30,
        // while 25/1 stays 25.
        if (mediaFileInfo.getFileType() == 0 && frameRate.den != 0) {
            int fps = frameRate.num / frameRate.den;
            mFps = fps > 30 ? 30 : fps;
        }

        // nvsWidth and nvsHeight are the values from before alignment.
        BLog.e(TAG, "adjust nvsSize width: " + nvsWidth + " height: " + nvsHeight + " rotation:" + mVideoRotation);
        return true;
    }

    /**
     * 优先取列表中第一个非图片文件的信息, 否则取第一个文件的信息
     */
    private Map<String, Object> getBaseNvsFileInfo(VideoEngine videoEngine, List<FileInfo> fileInfoList) {
        // Asks the engine for info on each file until one is not type 2. If none qualifies, it
        // falls back to the first file even when that file's info is null, which update then
        // rejects. update ensures the list is not empty.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < fileInfoList.size(); i++) {
            String filePath = fileInfoList.get(i).getFilePath();
            MediaFileInfo mediaFileInfo = videoEngine.getMediaFileInfo(filePath);
            if (mediaFileInfo != null && mediaFileInfo.getFileType() != 2) {
                map.put(KEY_NVS_FILE, mediaFileInfo);
                map.put(KEY_FILEPATH, filePath);
                return map;
            }
        }
        String filePath = fileInfoList.get(0).getFilePath();
        map.put(KEY_NVS_FILE, videoEngine.getMediaFileInfo(filePath));
        map.put(KEY_FILEPATH, filePath);
        return map;
    }

    /**
     * Swaps width and height on every call, whatever the angle, so two calls restore the original
     * size.
     */
    public void onRotationChanged(int rotation) {
        mVideoRotation = rotation;
        mVideoSize.rotate();
    }


    public void setVideoSize(Size videoSize) {
        // Stores the caller's object itself, so later rotate and setWidth calls in update change
        // that same Size.
        mVideoSize = videoSize;
    }

    public boolean isHadSetTimeLinePic() {
        return hadSetTimeLinePic;
    }

    public void setHadSetTimeLinePic(boolean hadSetTimeLinePic) {
        this.hadSetTimeLinePic = hadSetTimeLinePic;
    }

    public Size getVideoSize() {
        // Returns the internal Size, so changes the caller makes affect this object.
        return mVideoSize;
    }

    public void setVideoBitrate(int videoBitrate) {
        mVideoBitrate = videoBitrate;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getFps() {
        return mFps;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setAudioChannelCount(int audioChannelCount) {
        mAudioChannelCount = audioChannelCount;
    }

    public int getAudioChannelCount() {
        return mAudioChannelCount;
    }

    public int getVideoRotation() {
        return mVideoRotation;
    }

    public void setVideoRotation(int videoRotation) {
        this.mVideoRotation = videoRotation;
    }

    private void init() {
        // Size starts at 0x0, so update must succeed before the size is usable.
        mVideoSize = new Size(0, 0);
        mFps = EditConfig.getInstance().getMaxDuration();
        mSampleRate = DEFAULT_SAMPLE_RATE;
        mAudioChannelCount = DEFAULT_AUDIO_CHANNEL_COUNT;
        mVideoRotation = DEFAULT_VIDEO_ROTATION;
    }

    // 旋转值 1、3 为竖向
    public boolean isVideoDirectionPortrait(int rotation) {
        return rotation == 1 || rotation == 3;
    }
}
