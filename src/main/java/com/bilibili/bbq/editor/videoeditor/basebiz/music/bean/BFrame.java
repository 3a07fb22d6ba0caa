/*
 * Thumbnail frame model: one image covering startInVideo to endInVideo of a source video, drawn
 * widthStand pixels wide, with indicLeft and indicRight marking its visible part. The owning
 * BClip's getFramesInClip fills the indicator fields, while the head and tail setters work the
 * other way, turning a dragged pixel offset into a time written to the clip's start or end. Ids
 * are built lazily and cached.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;

import java.io.Serializable;

@Keep
public class BFrame implements Serializable, Cloneable {
    public String videoPath;//所属的Video的srcPath

    public long startInVideo;// 该帧在所属video里的开始位置
    public long endInVideo;// 该帧在所属video里的结束位置

    public long indicLeftTime;
    public long indicRightTime;
    public int indicLeft;// 自身宽度的百分比，显示会省去整个宽度*indicLeft/widthStand,用于计算，也可以直接设置
    public int indicRight; // 自身宽度的百分比，显示会省去widthStand*(indicRight-indicLeft)/widthStand,用于计算，也可以直接设置

    public boolean isDivider; // 是否是分割器
    public boolean isHead; // 是否是头部
    public boolean isTail; // 是否是尾部

    public int posInRv; // 参照recyclerView的pos
    public int indexInVideo;// 该位置在所属的bVideo中的是第几个图片
    public BClip bClip; // 用于反向查找
    public BVideo bVideo;
    private String preBClipId; // bClipId
    /**
     * private var.
     */
    private int widthStand;
    private int mRoleInTheme = 0;
    String id;
    String imgInRv;

    public BFrame() {

    }

    public BFrame(String videoPath) {
        this.videoPath = videoPath;
    }


    /**
     * 子选帧的唯一标志
     */
    public String getId() {
        // Built once and cached: later changes to position, indicators or owning clip do not alter
        // it unless setId is called, and if first read before bClip is set the clip id stays out.
        if (id == null) {
            if (bClip != null) {
                id = VideoEditUtils.md5(videoPath) + startInVideo + bClip.id + indicLeft + indicRight;// 在视频基础上，加上指定的BClip的id,和截取的范围
            } else {
                id = VideoEditUtils.md5(videoPath) + startInVideo + indicLeft + indicRight;
            }
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 子选帧的对应的图片的ID
     */
    public String getImgInRv() {
        if (imgInRv == null) {
            // Leaves out the clip and indicators, so frames at the same video position share this
            // image key.
            imgInRv = VideoEditUtils.md5(videoPath) + startInVideo;
        }
        return imgInRv;
    }


    public BFrame getPreBFrameInVideo() {
        // Requires bClip to be set and indexInVideo to match this frame's place in
        // bClip.frameListInVideo; index 0 gives null.
        if (indexInVideo - 1 >= 0) {
            return bClip.frameListInVideo.get(indexInVideo - 1);
        }
        return null;
    }

    public BFrame getNextBFrameInVideo() {
        // The last frame in the list gives null.
        if (indexInVideo < bClip.frameListInVideo.size() - 1) {
            return bClip.frameListInVideo.get(indexInVideo + 1);
        }
        return null;
    }


    public void setIndicLeftByHead(int indicLeft) {
        this.indicLeft = indicLeft;
        // widthStand must be set and nonzero first. Example: frame 1000 to 2000, widthStand 100,
        // indicLeft 25 gives 1250, which becomes the clip's start and so makes its next
        // getFramesInClip rebuild.
        indicLeftTime = startInVideo + (int) (1f * (endInVideo - startInVideo) * indicLeft / widthStand);
        if (bClip != null) {
            bClip.setStartTime(indicLeftTime);
        }
    }

    public void setIndicRightByTail(int indicRight) {
        this.indicRight = indicRight;
        indicRightTime = startInVideo + (int) (1f * (endInVideo - startInVideo) * indicRight / widthStand);
        if (bClip != null) {
            bClip.setEndTime(indicRightTime);
        }
    }

    public void setStartInVideo(long startInVideo) {
        this.startInVideo = startInVideo;
        indicLeftTime = startInVideo;
    }

    public void setEndInVideo(long endInVideo) {
        this.endInVideo = endInVideo;
        indicRightTime = endInVideo;
    }

    public int getWidthStand() {
        return widthStand;
    }

    public void setWidthStand(int widthStand) {
        // Resets the indicators to the full width, so set widthStand before any indicator.
        this.widthStand = widthStand;
        indicLeft = 0;
        indicRight = widthStand;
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
        try {
            // Object.clone copies fields shallowly: bClip, bVideo and the cached id strings are
            // shared with the original.
            return (BFrame) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
