/*
 * Editable video clip model built on the engine clip wrapper, carrying a source path, mute flag,
 * play rate, rotation and two time ranges: original bounds and the current startTime/endTime. It
 * reaches its video's thumbnails through frameListInVideo, and getFramesInClip derives the frames
 * it covers, caching the result until startTime or endTime move. getPositionInRv reads those
 * frames to find where the clip starts and ends in the list view. Duration methods divide by
 * playRate to turn source time into playback time.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import android.graphics.Point;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.ms.nvsstreaming.EditNvsClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.meicam.sdk.NvsVideoClip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Keep
public class BClip extends EditNvsClip implements Serializable, Cloneable {

    public String id = UUID.randomUUID().toString();    //fix me: id也许可以用来作为唯一标志
    public String videoPath;//videoPath存储的是srcPath
    public boolean isMute;//用于控制原声是否静音，后续可以把isMute提出来作为一个公共属性
    public int clipMediaType = 1;

    public long originalStartTime;//内部计算用的
    public long originalEndTime;//内部计算用的
    public float playRate = 1.0f; //默认播放速率
    private boolean mIsCuted;//是否做过裁剪
    private int rotation = 0;   //角度，单位是度

    private int mRoleInTheme;

    public long startTime;
    public long endTime;

    //------------不需要序列化的数据-----------------
    @JSONField(deserialize = false, serialize = false)
    public BVideo bVideo;//放在这里可以，一个BClip就对应一个BVideo,但是剪刀块就需要拿到最近的一个bVideo的父级，所以存储一个
    @JSONField(deserialize = false, serialize = false)
    public List<BFrame> frameListInVideo;//所属的bVideo的缩略图的集合
    @JSONField(deserialize = false, serialize = false)
    private List<BFrame> frameListInClip;//展示在videoRecycler上的缩略图的集合
    /**
     * Bounds used by the last frame computation; getFramesInClip rebuilds when startTime or
     * endTime differ from these.
     */
    private long startTimeLast;//上次记录的开始位置
    private long endTimeLast;//上次记录的结束位置
    public boolean isPreset;

    public BClip() {
        // startTime and endTime are still 0 at this point, so both original bounds begin at 0.
        originalStartTime = startTime;
        originalEndTime = endTime;
        playRate = 1f;
        rotation = 0;
        isMute = false;
        mRoleInTheme = 0;
    }

    /**
     * Current and original bounds both start from the engine clip's in and out points, and the
     * theme role is taken from it too.
     */
    public BClip(NvsVideoClip nvsVideoClip) {
        super(nvsVideoClip);
        originalStartTime = nvsVideoClip.getInPoint();
        originalEndTime = nvsVideoClip.getOutPoint();
        playRate = 1f;
        rotation = 0;
        isMute = false;
        startTime = nvsVideoClip.getInPoint();
        endTime = nvsVideoClip.getOutPoint();
        mRoleInTheme = nvsVideoClip.getRoleInTheme();
    }

    @JSONField(serialize = false, deserialize = false)
    public Point getPositionInRv() {
        // Needs at least one covered frame: an empty list from getFramesInClip makes get(0) throw
        // IndexOutOfBoundsException.
        Point point = new Point();
        frameListInClip = getFramesInClip();
        //startPos
        point.x = frameListInClip.get(0).posInRv;
        BFrame bFrameTmp = frameListInClip.get(frameListInClip.size() - 1);
        //endPos
        point.y = bFrameTmp.posInRv + bFrameTmp.indicRight - bFrameTmp.indicLeft;
        return point;
    }

    /*
    * 获取当前Clip下的帧的集合
    * bClip需要保留做序列化用
    * frameList不需要保留，,只在内部用，所以不会序列化
    * */
    @JSONField(serialize = false)
    public List<BFrame> getFramesInClip() {
        // Only a null cache or moved bounds trigger a rebuild; replacing or editing
        // frameListInVideo alone does not.
        if (frameListInClip == null
                || startTime != startTimeLast || endTime != endTimeLast) {
            List<BFrame> bFrameList = new ArrayList<>();
            if (!VideoEditUtils.isListEmpty(frameListInVideo)) {
                for (int i = 0; i < frameListInVideo.size(); i++) {
                    BFrame bFrame = frameListInVideo.get(i);
                    // Every frame of the video gets this clip as owner, including ones it does not
                    // cover, and covered frames have their indicator fields rewritten in place.
                    bFrame.bClip = this;
                    // Keeps a frame that lies fully inside the clip, contains the clip's start, or
                    // contains its end.
                    if (startTime <= bFrame.startInVideo && endTime >= bFrame.endInVideo
                            || startTime >= bFrame.startInVideo && startTime <= bFrame.endInVideo
                            || endTime >= bFrame.startInVideo && endTime <= bFrame.endInVideo) {
                        long indicLeftTime = Math.max(bFrame.startInVideo, startTime);
                        long indicRightTime = Math.min(bFrame.endInVideo, endTime);
                        bFrame.indicLeftTime = indicLeftTime;
                        // Maps the clipped times to pixels within widthStand. Example: frame 1000
                        // to 2000, widthStand 100, clip 1500 to 5000 gives indicLeftTime 1500,
                        // indicLeft 50, indicRightTime 2000, indicRight 100.
                        bFrame.indicLeft = (int) (bFrame.getWidthStand() * (1f * (indicLeftTime - bFrame.startInVideo) / (bFrame.endInVideo - bFrame.startInVideo)) + 0);
                        bFrame.indicRightTime = indicRightTime;
                        bFrame.indicRight = (int) (bFrame.getWidthStand() * (1f * (indicRightTime - bFrame.startInVideo) / (bFrame.endInVideo - bFrame.startInVideo)) + 0);
                        bFrameList.add(bFrame);
                    }
                }
            }
            frameListInClip = bFrameList;
            startTimeLast = startTime;
            endTimeLast = endTime;
        }
        return frameListInClip;
    }

    public boolean haveFrameInClip() {
        // Reads only the cached list without calling getFramesInClip, so it is false until that
        // has run or setFrameListInClip was used.
        return !VideoEditUtils.isListEmpty(frameListInClip);
    }

    @JSONField(serialize = false)
    public void setFrameListInClip(List<BFrame> frameListInClip) {
        // Leaves startTimeLast and endTimeLast alone, so a later getFramesInClip may replace this
        // list when the bounds differ from the recorded ones.
        this.frameListInClip = frameListInClip;
    }

    @JSONField(serialize = false)
    public long getStartTime() {
        return startTime;
    }

    @JSONField(serialize = false)
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @JSONField(serialize = false)
    public long getEndTime() {
        return endTime;
    }

    @JSONField(serialize = false)
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 获取当前剪刀块的时长
     *
     * @param rebuild 是否按播放速率换算
     * @return 时长
     */
    @JSONField(serialize = false)
    public long getDuration(boolean rebuild) {
        // Example: bounds 1000 to 5000 at playRate 2 give 4000, or 2000 when rebuild is true.
        long duration = endTime - startTime;
        if (rebuild) {
            duration = (long) (1f * duration / playRate);
        }
        return duration;

    }

    public long getOriginDuration(boolean rebuild) {
        // Same arithmetic as getDuration, but over the original bounds set at construction.
        long duration = originalEndTime - originalStartTime;
        if (rebuild) {
            duration = (long) (1f * duration / playRate);
        }
        return duration;

    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean ismIsCuted() {
        return mIsCuted;
    }

    public void setmIsCuted(boolean mIsCuted) {
        this.mIsCuted = mIsCuted;
    }

    @Override
    public BClip clone() {
        try {
            return (BClip) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BClip cloneNewId() {
        BClip bClip = clone();
        if (bClip != null) {
            // Gives the copy a fresh random id; a null from clone passes through unchanged.
            bClip.id = UUID.randomUUID().toString();
        }
        return bClip;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    public void setRoleInTheme(int roleInTheme) {
        this.mRoleInTheme = roleInTheme;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    //播放时间
    public long getPlayDuration() {
        // Same result as getDuration(true): the long is divided by the float playRate and
        // truncated.
        return (long) (getDuration() / playRate);
    }
}
