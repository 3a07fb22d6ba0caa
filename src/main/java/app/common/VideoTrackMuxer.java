/*
 * Builds the main video track from MuxInfo's clip list and adds track-level settings. The settings
 * are 2D transforms, the native volume, color effects and the engine's export bitrate properties.
 * It implements the raw MuxHandler interface, and each interface method casts its Object arguments
 * and forwards to a typed public method. A wrong argument type therefore fails with a
 * ClassCastException at the cast, not at compile time.
 */
package app.common;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.mux.MuxInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.Hashtable;

import tv.danmaku.android.log.BLog;

/**
 * 视频片
 */
public class VideoTrackMuxer implements MuxHandler {
    private static final String logTag = "adl";

    /**
     * The interface method names do not match what the calls do; for example, rollback applies 2D
     * transforms and reset sets the volume.
     */
    @Override
    public int execute(Object nvsVideoTrack, Object muxInfo) {
        return fillVideoTrack((NvsVideoTrack) nvsVideoTrack, (MuxInfo) muxInfo);
    }

    @Override
    public boolean check(Object muxEngine, Object muxInfo, Object nvsVideoTrack) {
        return applyToTrack((VideoEngine) muxEngine, (MuxInfo) muxInfo, (NvsVideoTrack) nvsVideoTrack);
    }

    @Override
    public int rollback(Object nvsVideoTrack, Object muxInfo) {
        return applyTransform2D((NvsVideoTrack) nvsVideoTrack, (MuxInfo) muxInfo);
    }

    @Override
    public void reset(Object nvsVideoTrack, Object muxInfo) {
        applyVolume((NvsVideoTrack) nvsVideoTrack, (MuxInfo) muxInfo);
    }

    @Override
    public boolean verify(Object muxEngine, Object muxInfo) {
        return configureBitrate((VideoEngine) muxEngine, (MuxInfo) muxInfo);
    }

    public int fillVideoTrack(NvsVideoTrack nvsVideoTrack, MuxInfo muxInfo) {
        // Clears the track first, so calling this again rebuilds it and does not append duplicate
        // clips.
        nvsVideoTrack.removeAllClips();
        for (BClip bClip : muxInfo.bClipList) {
            NvsVideoClip nvsVideoClip = nvsVideoTrack.appendClip(bClip.videoPath);
            // Stops at the first clip the track fails to append and returns 8. Clips added before
            // that point stay on the track.
            if (nvsVideoClip == null) {
                BLog.e("EditUtil", "===> setBClipList2VideoTrack nvsVideoClip==null");
                return 8;
            } else {
                // Tags the track clip with its BClip id under the key "bclip_id".
                nvsVideoClip.setAttachment("bclip_id", bClip.id);
            }
            // The trim points come from bClip.startTime and endTime.
            nvsVideoClip.changeTrimInPoint(bClip.startTime, true);
            nvsVideoClip.changeTrimOutPoint(bClip.endTime, true);
            // The speed changes only when playRate differs from exactly 1.0f.
            if (bClip.playRate != 1.0f) {
                nvsVideoClip.changeSpeed(bClip.playRate, true);
            }
            if (bClip.isMute) {
                // Gain 0 on both arguments silences the clip.
                nvsVideoClip.setVolumeGain(0, 0);
            }

            // Clips whose clipMediaType is 0 have motion animation switched off and the motion
            // mode set to 0.
            if (bClip.clipMediaType == 0) {
                nvsVideoClip.setImageMotionAnimationEnabled(false);
                nvsVideoClip.setImageMotionMode(0);
            }
            nvsVideoClip.setSourceBackgroundMode(1);

            nvsVideoClip.setExtraVideoRotation(bClip.getRotation());
            BLog.e(logTag, "setBClipList2VideoTrack rotation: " + bClip.getRotation());
        }
        // Clears the built-in transition at every gap between neighbouring clips. For example, 3
        // clips give indexes 0 and 1, and a single clip runs no iterations.
        for (int i = 0; i < nvsVideoTrack.getClipCount() - 1; i++) {
            nvsVideoTrack.setBuiltinTransition(i, null);
        }
        return 4;
    }

    public int applyTransform2D(NvsVideoTrack nvsVideoTrack, MuxInfo muxInfo) {
        // An empty or null transform list returns 2 without touching the track.
        if (VideoEditUtils.isListNotEmpty(muxInfo.transform2DFxInfoList)) {
            boolean buildOK = EditUtil.applyTransform2DFxInfos(nvsVideoTrack, muxInfo.transform2DFxInfoList);
            return buildOK ? 4 : 8;
        }
        return 2;
    }

    public void applyVolume(NvsVideoTrack nvsVideoTrack, MuxInfo muxInfo) {
        // nativeVolumn is used for both gain arguments.
        nvsVideoTrack.setVolumeGain(muxInfo.nativeVolumn, muxInfo.nativeVolumn);
    }

    public boolean configureBitrate(VideoEngine muxEngine, MuxInfo muxInfo) {
        boolean hasBitrate = false;
        // Any non-zero videoBitrate turns on a fixed bitrate of 10 * 1024 * 1024 = 10485760. The
        // actual videoBitrate value is not used. The new table replaces the engine's properties
        // with these three entries.
        if (muxInfo.videoBitrate != 0) {
            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("bitrate", 10 * 1024 * 1024);
            hashtable.put("audio bitrate", 320000);
            hashtable.put("encorder profile", 3);
            muxEngine.setProperties(hashtable);
            hasBitrate = true;
        } else {
            // Otherwise the existing properties are kept. The audio bitrate is set, and any
            // "bitrate" entry is removed. If the engine returns null, nothing is changed.
            Hashtable<String, Object> hashtable = muxEngine.getProperties();
            if (hashtable != null) {
                hashtable.put("audio bitrate", 320000);
                hashtable.remove("bitrate");
                muxEngine.setProperties(hashtable);
            }
        }
        // Returns true only when the fixed bitrate branch ran.
        return hasBitrate;
    }

    public boolean applyToTrack(VideoEngine muxEngine, MuxInfo muxInfo, NvsVideoTrack nvsVideoTrack) {
        // Color effects are applied by EditUtil using the engine and the full MuxInfo.
        return EditUtil.applyColorFx(nvsVideoTrack, muxEngine, muxInfo);
    }
}
