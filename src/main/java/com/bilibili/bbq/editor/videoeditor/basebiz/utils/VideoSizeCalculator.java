/*
 * Works out an output size for media files through a VideoEngine. pickNvsFile chooses the first
 * file whose type is not 2 (an image), falling back to the first file, and getVideoSize reads that
 * file's first video stream dimensions. Width and height are swapped for video rotation code 1 or
 * 3, or for image rotation 90 or 270, and the result then goes through
 * VideoResolutionUtil.createAlignedSize. getVideoSizeByPath wraps a single path and turns a
 * BusiException into null.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import app.common.Dimension;
import app.common.VideoEngine;
import app.common.MediaFileInfo;

import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.Size;
import com.bilibili.bbq.nvs.exception.BusiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class VideoSizeCalculator {

    private static final String TAG = "p";


    /**
     * 依据视频文件path计算尺寸
     */
    public static Size getVideoSizeByPath(VideoEngine mEditorManager, String filePath) {
        try {
            List<FileInfo> videoFiles = new ArrayList<>();
            FileInfo file = new FileInfo(filePath);
            videoFiles.add(file);
            return getVideoSize(mEditorManager, videoFiles);
        } catch (BusiException e) {
            e.printStackTrace();
            BLog.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 计算视频尺寸
     */
    public static Size getVideoSize(VideoEngine mEditorManager, List<FileInfo> videoFiles) throws BusiException {
        Size size = new Size(0, 0);
        BLog.e(TAG, "update nvsStreamingContext: " + mEditorManager);
        // A null engine or a null or empty list throws before any file is queried.
        if (mEditorManager == null || VideoEditUtils.isListEmpty(videoFiles)) {
            throw new BusiException("context is null or videoFiles is null,please check it");
        }
        Map retMap = pickNvsFile(mEditorManager, videoFiles);
        String filePath = (String) retMap.get("key_file_path");
        MediaFileInfo nvsAVFileInfo = (MediaFileInfo) retMap.get("key_nvs_file");
        if (nvsAVFileInfo == null) {
            throw new BusiException("nvsAVFileInfo is null, please check it");
        }
        // Only stream index 0 is read for both dimensions and rotation.
        Dimension vsize = nvsAVFileInfo.getVideoDimension(0);
        if (null == vsize) {
            BLog.e(TAG, "BBQNvsSize == null");
            throw new BusiException("context is null, please check it");
        }
        BLog.e(TAG, "init size width: " + vsize.width + " height: " + vsize.height);
        size.setWidth(vsize.width);
        size.setHeight(vsize.height);
        int rotate = nvsAVFileInfo.getVideoRotation(0);
        boolean isrotate = false;
        // Images take their rotation from BitmapUtils on the chosen path, while other files use
        // the engine's rotation code through isRotate.
        if (nvsAVFileInfo.getFileType() == 2) {
            // 说明当前这个文件是图片
            int imageRotation = BitmapUtils.getRotation(filePath);
            if (imageRotation == 90 || (imageRotation == 270)) {
                isrotate = true;
            }
        } else {
            isrotate = isRotate(rotate);
        }
        if (isrotate) {
            size.rotate();
        }

        int width = size.getWidth();
        int height = size.getHeight();
        // Checked after the swap, which only exchanges the values, so a zero in either dimension
        // fails.
        if (width == 0 || height == 0) {
            throw new BusiException("width is 0 or height is 0, please check it");
        }
        // The aligned width and height replace the raw values; the rotation flag is passed along
        // as well.
        Size realSize = VideoResolutionUtil.createAlignedSize(width, height, isrotate);
        size.setWidth(realSize.getWidth());
        size.setHeight(realSize.getHeight());
        return size;
    }

    /**
     * Returns a map with "key_nvs_file" and "key_file_path". The info may be null when the engine
     * cannot read the fallback file, and getVideoSize rejects that case.
     */
    private static Map pickNvsFile(VideoEngine mEditorManager, List<FileInfo> mVideoFiles) {
        Map retMap = new HashMap();
        for (int i = 0; i < mVideoFiles.size(); i++) {
            String filePath = mVideoFiles.get(i).getFilePath();
            MediaFileInfo nvsAVFileInfo = mEditorManager.getMediaFileInfo(filePath);
            if (nvsAVFileInfo != null && nvsAVFileInfo.getFileType() != 2) {
                retMap.put("key_nvs_file", nvsAVFileInfo);
                retMap.put("key_file_path", filePath);
                return retMap;
            }
        }
        // Reached when every file is an image or unreadable; the first file is used even if its
        // info is null.
        String filePath = mVideoFiles.get(0).getFilePath();
        MediaFileInfo nvsAVFileInfo = mEditorManager.getMediaFileInfo(filePath);
        retMap.put("key_nvs_file", nvsAVFileInfo);
        retMap.put("key_file_path", filePath);
        return retMap;
    }

    /**
     * True only for rotation codes 1 and 3, the codes for which getVideoSize swaps width and
     * height.
     */
    public static boolean isRotate(int rotate) {
        return rotate == 1 || rotate == 3;
    }
}
