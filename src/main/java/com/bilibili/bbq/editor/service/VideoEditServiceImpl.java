/*
 * Works out encoding settings for an edited video and measures its source files. resolveBitrate,
 * resolveVideoSize and resolveFps each start from resolveConfigValue, which reads the creator
 * video config from GlobalConfigHelper and falls back to DefaultConfig when that config is missing
 * or incomplete. Each then lets a non-zero value stored in PreferenceHelper replace the result,
 * but only when two PropertieUtils flags both allow it. collectVideoPaths and totalVideoSizeMb
 * gather the distinct clip files and add up their sizes, and isExceedingMuxLimit compares a size
 * with the configured mux threshold.
 */
package com.bilibili.bbq.editor.service;

import app.common.CollectionUtils;
import common.VideoDimension;

import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.editdata.EditVideoClip;
import com.bilibili.bbq.helper.GlobalConfigHelper;
import com.bilibili.bbq.helper.PreferenceHelper;
import com.bilibili.bbq.helper.PropertieUtils;
import com.bilibili.bbq.util.DefaultConfig;
import com.bilibili.bbq.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class VideoEditServiceImpl {

    private static final String LOG_TAG = VideoEditServiceImpl.class.getSimpleName();

    public enum sourceType {
        PICKER,
        CAPTURE,
        INTERACTIVEVIDEEDIT,
    }

    /**
     * Adds each path's size as FileSizeUtil reports it in megabytes; a null or empty list gives 0,
     * and a path listed twice counts twice.
     */
    public double totalVideoSizeMb(List<String> listSrc) {
        double totalSize = 0d;
        if (CollectionUtils.isNotEmpty(listSrc)) {
            for (String srcPath : listSrc) {
                totalSize += FileSizeUtil.getFileSize(srcPath, FileSizeUtil.sizeType.MB.getValue());
            }
        }
        return totalSize;
    }

    /**
     * Keeps the first occurrence of each clip path in clip order, so two clips cut from one file
     * give one entry; a null clip or empty clip list gives an empty list.
     */
    public List<String> collectVideoPaths(EditVideoClip videoClip) {
        List<String> listSrc = new ArrayList<>();
        if (videoClip != null) {
            List<BClip> bClipList = videoClip.getBClipList();
            if (CollectionUtils.isNotEmpty(bClipList)) {
                for (BClip bClip : bClipList) {
                    if (!listSrc.contains(bClip.videoPath)) {
                        listSrc.add(bClip.videoPath);
                    }
                }
            }
        }
        return listSrc;
    }

    public int resolveBitrate(boolean isSrcH264, boolean isZeroDrop, double fpsLoss, int videoBitrate) {
        BLog.efmt(LOG_TAG, "video origin bitrate :%s", videoBitrate);
        // The source bitrate survives only when the remote config asks to keep the original.
        int remoteBitrateValue = resolveConfigValue(videoBitrate, PropertieUtils.status.BITRATE);
        BLog.efmt(LOG_TAG, "video remoteBitrateValue :%s", remoteBitrateValue);

        if (PropertieUtils.isAlwaysFalse() && PropertieUtils.isBitrateEnabled()) {
            int customizedValue = PreferenceHelper.getInt(PropertieUtils.status.BITRATE.toString(), DefaultConfig.getInstance().getDefaultBitrate());
            // 0 means no stored override, so the remote value stays; with nothing stored the read
            // yields the default bitrate instead.
            if (customizedValue != 0) {
                remoteBitrateValue = customizedValue;
            }
        }
        BLog.efmt(LOG_TAG, "video finally bitrate :%s", remoteBitrateValue);
        return remoteBitrateValue;
    }

    /**
     * The shorter side takes the resolution value and the longer side is scaled by the source
     * aspect ratio: 1920x1080 with 720 gives height 720 and width (int)(720*1.7778) = 1280. A
     * square source takes the else branch. Both sides must be non-zero for the ratio to be finite.
     */
    public VideoDimension resolveVideoSize(int sourceWidth, int sourceHeight) {
        BLog.efmt(LOG_TAG, "video origin videoWidth :%s , videoHeight:%s", sourceWidth, sourceHeight);
        VideoDimension result = new VideoDimension();
        int remoteVideoWidth;
        int remoteVideoHeight;
        if (sourceWidth > sourceHeight) {
            remoteVideoHeight = resolveConfigValue(sourceHeight, PropertieUtils.status.VIDEORESOLUTION);
            remoteVideoWidth = (int) (remoteVideoHeight * (1.0f * sourceWidth / sourceHeight));
        } else {
            remoteVideoWidth= resolveConfigValue(sourceWidth, PropertieUtils.status.VIDEORESOLUTION);
            remoteVideoHeight = (int) (remoteVideoWidth * (1.0f * sourceHeight / sourceWidth));
        }

        if (PropertieUtils.isAlwaysFalse() && PropertieUtils.isResolutionEnabled()) {
            int customizedValue = PreferenceHelper.getInt(PropertieUtils.status.VIDEORESOLUTION.toString(), DefaultConfig.getInstance().getDefaultResolution());
            if (customizedValue != 0) {
                // The override replaces the shorter side again, keeping the ratio of the already
                // resolved size rather than the source.
                if (remoteVideoWidth > remoteVideoHeight) {
                    remoteVideoWidth = (int) (customizedValue * (1.0f * remoteVideoWidth / remoteVideoHeight));
                    remoteVideoHeight = customizedValue;
                } else {
                    remoteVideoHeight = (int) (customizedValue * (1.0f * remoteVideoHeight / remoteVideoWidth));
                    remoteVideoWidth = customizedValue;
                }
            }
        }

        // 奇数矫正
        remoteVideoWidth = (remoteVideoWidth + 3) & ~0x003;
        // Width was rounded up to a multiple of 4 and height is rounded up to even: 1279 becomes
        // 1280 and 721 becomes 722, while aligned values stay unchanged.
        remoteVideoHeight = (remoteVideoHeight + 1) & ~0x001;
        result.setWidth(remoteVideoWidth);
        result.setHeight(remoteVideoHeight);
        BLog.efmt(LOG_TAG, "video finally videoWidth :%s , videoHeight:%s", result.width, result.height);
        return result;
    }

    public int resolveFps(int fps) {
        BLog.efmt(LOG_TAG, "video origin fps:%s", fps);
        int remoteFpsValue = resolveConfigValue(fps, PropertieUtils.status.FRAMERATE);
        BLog.efmt(LOG_TAG, "video remoteFpsValue :%s", remoteFpsValue);

        if (PropertieUtils.isAlwaysFalse() && PropertieUtils.isFramerateEnabled()) {
            // The preference default here is 0, so with nothing stored the remote fps is kept.
            int customizedValue = PreferenceHelper.getInt(PropertieUtils.status.FRAMERATE.toString(), 0);
            if (customizedValue != 0) {
                remoteFpsValue = customizedValue;
            }
        }

        BLog.efmt(LOG_TAG, "video finally fps:%s", remoteFpsValue);
        return remoteFpsValue;
    }

    /**
     * If the creator config is absent or any of its four numbers is 0, v is ignored and the
     * DefaultConfig value for the type is returned, or 0 for other types. Otherwise a setting
     * equal to its TYPY_ORIGIN value means keep v, and any other value is returned as is.
     */
    public int resolveConfigValue(int v, PropertieUtils.status type) {
        if (GlobalConfigHelper.getInstance().getCreatorConfig() == null ||
                GlobalConfigHelper.getInstance().getCreatorConfig().video == null ||
                GlobalConfigHelper.getInstance().getCreatorConfig().video.config == null ||
                GlobalConfigHelper.getInstance().getCreatorConfig().video.config.videoResolution == 0 ||
                GlobalConfigHelper.getInstance().getCreatorConfig().video.config.bitRate == 0 ||
                GlobalConfigHelper.getInstance().getCreatorConfig().video.config.fps == 0 ||
                GlobalConfigHelper.getInstance().getCreatorConfig().video.config.minVideoMuxValue == 0) {
            if (type == PropertieUtils.status.FRAMERATE) {
                return DefaultConfig.getInstance().getDefaultFps();
            } else if (type == PropertieUtils.status.BITRATE) {
                return DefaultConfig.getInstance().getDefaultBitrate();
            } else if (type == PropertieUtils.status.VIDEORESOLUTION) {
                return DefaultConfig.getInstance().getDefaultResolution();
            } else if (type == PropertieUtils.status.MINVIDEOMUXVALUE) {
                return DefaultConfig.getInstance().getMinVideoMuxValue();
            } else {
                return 0;
            }
        } else {
            // Every field tested above is non-zero on this path.
            GlobalConfigHelper.CreationCenterBean.ConfigBean bean = GlobalConfigHelper.getInstance().getCreatorConfig().video.config;
            if (type == PropertieUtils.status.FRAMERATE) {
                if (bean.fps == PropertieUtils.FramerateStatus.TYPY_ORIGIN.getValue()) {
                    return v;
                } else {
                    return bean.fps;
                }
            } else if (type == PropertieUtils.status.BITRATE) {
                if (bean.bitRate == PropertieUtils.BitrateStatus.TYPY_ORIGIN.getValue()) {
                    return v;
                } else {
                    return (int) bean.bitRate;
                }
            } else if (type == PropertieUtils.status.VIDEORESOLUTION) {
                if (bean.videoResolution == PropertieUtils.VideoResolutionStatus.TYPY_ORIGIN.getValue()) {
                    return v;
                } else {
                    return bean.videoResolution;
                }
            } else if (type == PropertieUtils.status.MINVIDEOMUXVALUE) {
                // The mux threshold has no keep-original case, so v never comes back for it;
                // unknown types give -1 here but 0 in the fallback branch.
                return bean.minVideoMuxValue;
            } else {
                return -1;
            }
        }
    }

    public boolean isExceedingMuxLimit(double fileSize) {
        // Since v is never returned for MINVIDEOMUXVALUE, this is a plain comparison with the
        // configured or default threshold: limit 50 and size 80.5 give true, and a size equal to
        // the limit gives false.
        int value = resolveConfigValue((int)fileSize, PropertieUtils.status.MINVIDEOMUXVALUE);
        return fileSize > value;
    }
}
