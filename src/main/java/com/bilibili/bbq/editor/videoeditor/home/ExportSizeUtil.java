/*
 * Decides whether the source files behind a clip list exceed a configured size limit.
 * checkSizeLimit gathers the distinct video paths, sums their sizes in megabytes through
 * FileSizeUtil, and compares the sum with a threshold from getConfigValue. getConfigValue reads
 * the creator video config from GlobalConfigHelper when all four of its values are non-zero.
 * Otherwise it falls back to values from EditConfig.
 */
package com.bilibili.bbq.editor.videoeditor.home;

import app.common.CollectionUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditConfig;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.FileSizeUtil;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.bbq.utils.misc.PropertieUtils;

import java.util.ArrayList;
import java.util.List;

public class ExportSizeUtil {
    private static final String TAG = "b";

    /**
     * get total size (MB) of file in video path list.
     *
     * @param filePathList video path list
     * @return size
     */
    public static double getTotalSizeMb(List<String> filePathList) {
        double result = 0;
        if (CollectionUtils.isListNotEmpty(filePathList)) {
            for (String filePath : filePathList) {
                // Each path's size is requested in MB and added as a double, so fractional sizes
                // accumulate without rounding; an empty or null list yields 0.
                result += FileSizeUtil.getFileSize(filePath, FileSizeUtil.sizeType.MB.getType());
            }
        }
        return result;
    }

    /**
     * get video path list from bClipList.
     *
     * @param bClipList edit project bClipList
     * @return path list
     */
    public static List<String> getVideoPaths(List<BClip> bClipList) {
        List<String> result = new ArrayList<>();
        if (CollectionUtils.isListNotEmpty(bClipList)) {
            for (BClip bClip : bClipList) {
                // Paths are de-duplicated in first-seen order, so clips on files a, b, a give [a,
                // b], and a file shared by several clips is counted once.
                if (!result.contains(bClip.videoPath)) {
                    result.add(bClip.videoPath);
                }
            }
        }
        return result;
    }

    public static int getConfigValue(int size, PropertieUtils.status minVideomuxValue) {
        // The server config is used only when the creator, video and config objects exist and
        // resolution, bitrate, fps and minVideoMuxValue are all non-zero; any zero sends every
        // status to the EditConfig branch.
        if (GlobalConfigHelper.getInstance().getCreator() != null &&
                GlobalConfigHelper.getInstance().getCreator().video != null &&
                GlobalConfigHelper.getInstance().getCreator().video.config != null && GlobalConfigHelper.getInstance().getCreator().video.config.videoResolution != 0
                && GlobalConfigHelper.getInstance().getCreator().video.config.bitRate != 0 && GlobalConfigHelper.getInstance().getCreator().video.config.fps != 0
                && GlobalConfigHelper.getInstance().getCreator().video.config.minVideoMuxValue != 0) {
            GlobalConfigHelper.CreationCenterBean.ConfigBean configBean = GlobalConfigHelper.getInstance().getCreator().video.config;

            if (minVideomuxValue == PropertieUtils.status.FRAMERATE) {

                // When the configured value equals the status enum's TYPY_ORIGIN value, the
                // caller's size is returned unchanged; otherwise the configured value replaces it.
                // The bitrate and resolution branches below follow the same pattern.
                if (configBean.fps == PropertieUtils.FramerateStatus.TYPY_ORIGIN.getValue()) {
                    return size;
                } else {
                    return configBean.fps;
                }

            } else if (minVideomuxValue == PropertieUtils.status.BITRATE) {

                if (configBean.bitRate == PropertieUtils.BitrateStatus.TYPY_ORIGIN.getValue()) {
                    return size;
                } else {
                    return (int) configBean.bitRate;
                }

            } else if (minVideomuxValue == PropertieUtils.status.VIDEORESOLUTION) {

                if (configBean.videoResolution == PropertieUtils.VideoResolutionStatus.TYPY_ORIGIN.getValue()) {
                    return size;
                } else {
                    return configBean.videoResolution;
                }

            } else if (minVideomuxValue == PropertieUtils.status.MINVIDEOMUXVALUE) {

                return configBean.minVideoMuxValue;

            }

            // A status matching none of the four cases returns -1 in this branch but 0 in the
            // fallback branch.
            return -1;

        } else {
            if (minVideomuxValue == PropertieUtils.status.FRAMERATE) {

                return EditConfig.getInstance().getMaxDuration();

            } else if (minVideomuxValue == PropertieUtils.status.BITRATE) {


                return EditConfig.getInstance().getMaxFileSize();

            } else if (minVideomuxValue == PropertieUtils.status.VIDEORESOLUTION) {

                return EditConfig.getInstance().getMaxResolution();

            } else if (minVideomuxValue == PropertieUtils.status.MINVIDEOMUXVALUE) {

                return EditConfig.getInstance().getMaxTitleLength();
            }
        }

        return 0;
    }


    /**
     * compare totalSize with MaxFileSize.
     *
     * @param totalSize video totalSize
     * @return true if totalSize is larger than max file size.
     */
    public static boolean exceedsSizeLimit(double totalSize) {
        // The size passed in is the total truncated to int (12.7 becomes 12), but it is not used
        // for the MINVIDEOMUXVALUE status in either branch. The comparison itself uses the
        // untruncated double, so 12.7 against a limit of 12 counts as exceeding it.
        return totalSize > getConfigValue((int) totalSize, PropertieUtils.status.MINVIDEOMUXVALUE);
    }

    /**
     * check total video file size limit.
     *
     * @param bClipList bClipList
     * @return true if exceeded max size limit.
     */
    public static boolean checkSizeLimit(List<BClip> bClipList) {
        // Sizes are read from disk on each call, so the result reflects the files as they are at
        // call time.
        double totalSize = ExportSizeUtil.getTotalSizeMb(ExportSizeUtil.getVideoPaths(bClipList));
        return ExportSizeUtil.exceedsSizeLimit(totalSize);
    }
}
