/*
 * Holds one thumbnail frame on the editing timeline: its time window inside the parent video, the
 * pixel positions of its left and right trim indicators, and links to its BVideo and BClip. Call
 * setStartInVideo, setEndInVideo and setWidthStand before the indicator setters, because those
 * setters turn a pixel offset into a time by scaling it against widthStand and the frame's time
 * span. When a BClip is linked, the indicator setters also write the new time into that clip, so
 * dragging a head or tail frame trims the clip. The string ids are built the first time they are
 * read and then kept.
 */
package com.bilibili.bbq.bean;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import androidx.annotation.Keep;

import app.common.ErrorLogger;

import app.common.CollectionUtils;

import java.io.Serializable;

@Keep
public class BFrame implements Serializable, Cloneable {
    public String videoPath;//对应视频文件path，主要用于缓存索引
    public BVideo bVideo;//对应的视频片段
    public BClip bClip;//对应的BClip对象
    public long startInVideo;//相对于父bVideo的起始时间
    public long endInVideo;//相对于父bVideo的结束时间
    public long indicLeftTime;//起始指针对应的时间
    public long indicRightTime;//结束指针对应的时间
    public int indicLeft;//起始指针相对于startInVideo的像素偏移量
    public int indicRight;//结束指针相对于startInVideo的像素偏移量
    public boolean isHead;//是否处于头部状态
    public boolean isTail;//是否处于尾部状态
    public boolean isDivider;//是否是一个首尾相接点
    public int indexInVideo;//在视频片段中的索引位置
    private int widthStand;//帧的标准尺寸
    String id;
    String imgInRv;//自身图片在rv中的id
    private String preBClipId;//对应的pre BClip id 建立BFrame和BClip之间的关联
    public int posInRv;//当前BFrame在rv中的位置
    private int mRoleInTheme = 0;

    public String getId() {
        // The id is built once and cached, so later changes to videoPath, startInVideo, bClip or
        // the indicators do not change it unless setId is called. The parts are joined with no
        // separator.
        if (id == null) {
            if (bClip != null) {
                id = CollectionUtils.pathKey(videoPath) + startInVideo + bClip.id + indicLeft + indicRight;
            } else {
                id = CollectionUtils.pathKey(videoPath) + startInVideo + indicLeft + indicRight;
            }
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BFrame() {
    }

    public BFrame(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getImgInRv() {
        // Built from only the path key and startInVideo, so frames from the same file at the same
        // start share one image id. It is cached on the first call.
        if (imgInRv == null) {
            imgInRv = CollectionUtils.pathKey(videoPath) + startInVideo;
        }

        return imgInRv;
    }

    /**
     * 返回所属视频片段的前一个BFrame
     */
    public BFrame getPreBFrameInVideo() {
        // Index 0 returns null without touching bClip. Any higher index needs bClip and its
        // frameListInVideo to be set.
        if (indexInVideo - 1 >= 0) {
            return bClip.frameListInVideo.get(indexInVideo - 1);
        }
        return null;
    }

    /**
     * 返回所属视频片段的后一个BFrame
     */
    public BFrame getNextBFrameInVideo() {
        // bClip is read on every call. The last index in the list returns null.
        if (indexInVideo < bClip.frameListInVideo.size() - 1) {
            return bClip.frameListInVideo.get(indexInVideo + 1);
        }
        return null;
    }

    public void setIndicLeftByHead(int indicLeft) {
        this.indicLeft = indicLeft;
        // Maps a pixel offset onto the frame's time span. For example, with start 1000, end 3000,
        // widthStand 100 and indicLeft 25, the result is 1000 + 2000*25/100 = 1500. The maths runs
        // in float and the result is cut to an int.
        indicLeftTime = startInVideo + (int) (1.0f * (endInVideo - startInVideo) * indicLeft / widthStand);

        if (bClip != null) {
            bClip.setStartTime(indicLeftTime);
        }
    }

    public void setIndicRightByTail(int indicRight) {
        this.indicRight = indicRight;
        // Works the same way as the left side, so indicRight equal to widthStand gives exactly
        // endInVideo.
        indicRightTime = startInVideo + (int) (1.0f * (endInVideo - startInVideo) * indicRight / widthStand);

        if (bClip != null) {
            bClip.setEndTime(indicRightTime);
        }
    }

    public void setStartInVideo(long startInVideo) {
        this.startInVideo = startInVideo;
        // Resets the left indicator time to the new start, so any earlier drag position is
        // dropped.
        this.indicLeftTime = startInVideo;
    }

    public void setEndInVideo(long endInVideo) {
        this.endInVideo = endInVideo;
        // Resets the right indicator time to the new end.
        this.indicRightTime = endInVideo;
    }

    public int getWidthStand() {
        return widthStand;
    }

    public void setWidthStand(int widthStand) {
        this.widthStand = widthStand;
        // Puts the indicators back to the full frame width, from 0 to widthStand.
        this.indicLeft = 0;
        this.indicRight = widthStand;
    }

    public String getPreBClipId() {
        return preBClipId;
    }

    public void setPreBClipId(String preBClipId) {
        this.preBClipId = preBClipId;
    }

    public void setRoleInTheme(int roleInTheme) {
        this.mRoleInTheme = roleInTheme;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    @Override
    public BFrame clone() {
        // Object.clone makes a shallow copy, so the copy shares bVideo and bClip and keeps any
        // cached id and imgInRv. The method returns null only if the clone throws.
        BFrame bClip = null;
        try {
            bClip = (BFrame) super.clone();
        } catch (CloneNotSupportedException e) {
            ErrorLogger.logError(e);
        }
        return bClip;
    }
}
