/*
 * Serializable model of one music track placed on the video: its file or bgm source, name, volume
 * ratio, position on the timeline, trimmed range within the source, total length and play rate.
 * The constructor is private, so other classes obtain instances from BMusicBuilder, duplicate or
 * clone. update copies all sixteen fields, and duplicate uses it to make a separate object; clone
 * reaches the same result through Object.clone. In every copy bgm still refers to the same Bgm
 * object.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import app.common.RatioConfig;

import java.io.Serializable;

@Keep
public class BMusic implements Serializable, Cloneable {
    public String localPath;//音乐的路径
    public Bgm bgm;//bgm音乐
    public String musicName;//音乐名字
    public float ratioMusic = RatioConfig.DEFAULT_RATIO;//voice的比例
    public long inPoint;//在视频中入点和出点
    public long outPoint;//在视频中入点和出点
    public long trimIn;//进行trim后的开始时间
    public long trimOut;//进行trim后的结束时间
    public long totalTime;//原始音频的时长
    public long clipStandInPoint;
    public int sourceType;
    public long bgmSid;
    public boolean locked;
    public String appendBClipId;
    public double playRate = 1d;

    public boolean isPreset;

    private BMusic() {
        super();
    }

    @Override
    public BMusic clone() {
        try {
            return (BMusic) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateByPlayRate() {
        // Divides the timeline points by playRate in place, so each extra call divides again.
        // Example: inPoint 3000 at playRate 2 becomes 1500; trimIn, trimOut and totalTime stay
        // unchanged.
        inPoint = (long) (1L * inPoint / playRate);
        outPoint = (long) (1L * outPoint / playRate);
        clipStandInPoint = (long) (1L * clipStandInPoint / playRate);
    }

    /**
     * A null argument throws NullPointerException; the receiver keeps its identity and only its
     * field values change.
     */
    public void update(BMusic bMusic) {
        this.bgm = bMusic.bgm;
        this.localPath = bMusic.localPath;
        this.musicName = bMusic.musicName;
        this.ratioMusic = bMusic.ratioMusic;
        this.inPoint = bMusic.inPoint;
        this.outPoint = bMusic.outPoint;
        this.clipStandInPoint = bMusic.clipStandInPoint;
        this.trimIn = bMusic.trimIn;
        this.trimOut = bMusic.trimOut;
        this.totalTime = bMusic.totalTime;
        this.bgmSid = bMusic.bgmSid;
        this.sourceType = bMusic.sourceType;
        this.locked = bMusic.locked;
        this.isPreset = bMusic.isPreset;
        this.appendBClipId = bMusic.appendBClipId;
        this.playRate = bMusic.playRate;
    }

    public static BMusic duplicate(BMusic bMusic) {
        // Unlike clone, this path never returns null.
        BMusic musicNew = new BMusic();
        musicNew.update(bMusic);
        return musicNew;
    }

    @Override
    public String toString() {
        return "BMusic{" +
                "bgm=" + bgm +
                ", bgmSid=" + bgmSid +
                ", localPath='" + localPath + '\'' +
                ", musicName='" + musicName + '\'' +
                ", sourceType=" + sourceType +
                ", ratioMusic=" + ratioMusic +
                ", inPoint=" + inPoint +
                ", outPoint=" + outPoint +
                ", trimIn=" + trimIn +
                ", trimOut=" + trimOut +
                ", totalTime=" + totalTime +
                '}';
    }

    /**
     * Wraps a single BMusic created up front; each setter writes straight into it and returns the
     * builder for chaining. sourceType has no setter here and stays 0 unless assigned on the
     * result.
     */
    public static class BMusicBuilder {
        BMusic bMusic = new BMusic();

        public BMusicBuilder setBgm(Bgm bgm) {
            bMusic.bgm = bgm;
            return this;
        }

        public BMusicBuilder setBgmSid(long bgmSid) {
            bMusic.bgmSid = bgmSid;
            return this;
        }

        public BMusicBuilder setLocalPath(String localPath) {
            bMusic.localPath = localPath;
            return this;
        }

        public BMusicBuilder setMusicName(String musicName) {
            bMusic.musicName = musicName;
            return this;
        }

        public BMusicBuilder setRatioMusic(float ratioMusic) {
            bMusic.ratioMusic = ratioMusic;
            return this;
        }

        public BMusicBuilder setInPoint(long inPoint) {
            bMusic.inPoint = inPoint;
            return this;
        }

        public BMusicBuilder setPreset(boolean preset) {
            bMusic.isPreset = preset;
            return this;
        }

        public BMusicBuilder setLocked(boolean locked) {
            bMusic.locked = locked;
            return this;
        }

        public BMusicBuilder setOutPoint(long outPoint) {
            bMusic.outPoint = outPoint;
            return this;
        }

        public BMusicBuilder setTrimIn(long trimIn) {
            bMusic.trimIn = trimIn;
            return this;
        }

        public BMusicBuilder setTrimOut(long trimOut) {
            bMusic.trimOut = trimOut;
            return this;
        }

        public BMusicBuilder setTotalTime(long totalTime) {
            bMusic.totalTime = totalTime;
            return this;
        }

        public BMusicBuilder setClipStandInPoint(long clipStandInPoint) {
            bMusic.clipStandInPoint = clipStandInPoint;
            return this;
        }

        public BMusicBuilder setAppendBClipId(String appendBClipId) {
            bMusic.appendBClipId = appendBClipId;
            return this;
        }

        public BMusicBuilder setPlayRate(float rate) {
            // The float rate is widened to the double field.
            bMusic.playRate = rate;
            return this;
        }

        /**
         * Returns the same instance every time, so setter calls after build still change the
         * object already handed out.
         */
        public BMusic build() {
            return bMusic;
        }

    }
}
