package com.evsavo.player.core.codec.base;

import android.os.Bundle;

/**
 * @Description : MediaPlayerControl
 */
public interface MediaPlayerControl {

    /**
     * 播放完成监听事件
     *
     */
    interface CompletionListener {
        /**
         * onCompletion
         * @param mp MediaPlayerControl
         */
        void onCompletion(MediaPlayerControl mp);
    }

    /**
     * 缓冲进度监听事件
     *
     */
    interface BufferingListener {
        /**
         * onBufferingUpdate
         * @param mp        MediaPlayerControl
         * @param percent   int
         */
        void onBufferingUpdate(MediaPlayerControl mp, int percent);
    }

    /**
     * seek完成监听事件
     *
     */
    interface SeekCompleteListener {
        /**
         * onSeekComplete
         * @param mp    MediaPlayerControl
         * @param bSuccess bSuccess
         */
        void onSeekComplete(MediaPlayerControl mp, boolean bSuccess);
    }

    /**
     * 扩展事件监听
     *
     */
    interface ExtraListener {
        /**
         * 扩展事件
         * @param i            int
         * @param bundle       Bundle
         * @return             boolean
         */
        boolean onExtra(int i, Bundle bundle);
        /**
         * 推送long型的参数
         * @param param   long
         */
        void onExtraValue(long param);
    }

    /**
     * 视频尺寸变化监听事件
     *
     */
    interface VideoSizeListener {
        /**
         * onVideoSizeChanged
         * @param mp        MediaPlayerControl
         * @param width     int
         * @param height    int
         * @param num       int
         * @param den       int
         */
        void onVideoSizeChanged(MediaPlayerControl mp, int width, int height, int num, int den);
    }

    /**
     * 错误监听事件
     *
     */
    interface ErrorListener {
        /**
         * onError
         * @param mp MediaPlayerControl
         * @param what int
         * @param extra int
         * @return boolean
         */
        boolean onError(MediaPlayerControl mp, int what, int extra);
    }

    /**
     * 信息监听事件
     *
     */
    interface InfoListener {
        /**
         * onInfo
         * @param mp MediaPlayerControl
         * @param what int
         * @param extra int
         * @param param long
         * @return    boolean
         */
        boolean onInfo(MediaPlayerControl mp, int what, int extra, long param);
    }

    /**
     * 字幕监听事件
     *
     */
    interface TimedTextListener {
        /**
         * onTimedText
         * @param mp MediaPlayerControl
         * @param text TimedText2
         */
        void onTimedText(MediaPlayerControl mp, TimedText2 text);
    }

    /**
     * 准备完成监听事件
     *
     */
    interface PreparedListener {
        /**
         * onPrepared
         * @param mp MediaPlayerControl
         */
        void onPrepared(MediaPlayerControl mp);
    }

    /**
     * video width
     * @return int
     */
    int getVideoWidth();

    /**
     * video height
     * @return int
     */
    int getVideoHeight();

    /**
     * getBufferPercent
     * @return int
     */
    int getBufferPercent();

    /**
     * getAudioSessionId
     * @return int
     */
    int getAudioSessionId();
}
