package com.evsavo.player.core.codec.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.android.log.BLog;

/**
 * @Description : BasePlayer
 */
abstract public class BasePlayer implements MediaPlayerControl {

    /**
     * preparedListener
     */
    protected PreparedListener preparedListener;
    /**
     * completionListener
     */
    protected CompletionListener completionListener;
    /**
     * bufferingListener
     */
    protected BufferingListener bufferingListener;
    /**
     * seekCompleteListener
     */
    protected SeekCompleteListener seekCompleteListener;
    /**
     * videoSizeListener
     */
    protected VideoSizeListener videoSizeListener;
    /**
     * errorListener
     */
    protected ErrorListener errorListener;
    /**
     * infoListener
     */
    protected InfoListener infoListener;
    /**
     * timedTextListener
     */
    protected TimedTextListener timedTextListener;
    /**
     * extraListener
     */
    protected ExtraListener extraListener;

    /**
     * setOnPreparedListener
     * @param listener PreparedListener
     */
    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * notifyPrepared
     */
    protected void notifyPrepared() {
        // Logs even when no listener is set, so every prepared event shows up in the log.
        BLog.d("BasePlayerWrap", "notifyOnPrepared...");
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    /**
     * setOnCompletionListener
     * @param listener CompletionListener
     */
    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * notifyCompletion
     */
    protected void notifyCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    /**
     * setOnBufferingUpdateListener
     * @param listener BufferingListener
     */
    public void setOnBufferingUpdateListener(BufferingListener listener) {
        bufferingListener = listener;
    }

    /**
     * notifyBufferingUpdate
     * @param percent int
     */
    protected void notifyBufferingUpdate(int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    /**
     * setOnSeekCompleteListener
     * @param listener SeekCompleteListener
     */
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * notifySeekComplete
     */
    protected void notifySeekComplete(boolean bSuccess) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete(this, bSuccess);
        }
    }

    /**
     * setOnVideoSizeChangedListener
     * @param listener VideoSizeListener
     */
    public void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        videoSizeListener = listener;
    }

    /**
     * notifyVideoSizeChanged
     * @param width     int
     * @param height    int
     * @param sarNum    int
     * @param sarDen    int
     */
    protected void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * setOnErrorListener
     * @param listener ErrorListener
     */
    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * notifyError
     * @param what  int
     * @param extra int
     * @return      boolean
     */
    protected boolean notifyError(int what, int extra) {
        // Returns false when no listener is set, so callers treat the error as not handled.
        if (errorListener != null) {
            return errorListener.onError(this, what, extra);
        } else {
            return false;
        }
    }

    /**
     * setOnInfoListener
     * @param listener InfoListener
     */
    public void setOnInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    /**
     * notifyInfo
     * @param i     int
     * @param extra int
     * @param param long
     * @return      boolean
     */
    protected boolean notifyInfo(int i, int extra, long param) {
        // Same rule as notifyError: without a listener the info is reported as not handled.
        if (infoListener != null) {
            return infoListener.onInfo(this, i, extra, param);
        } else {
            return false;
        }
    }

    /**
     * setOnTimedTextListener
     * @param listener TimedTextListener
     */
    public void setOnTimedTextListener(TimedTextListener listener) {
        timedTextListener = listener;
    }

    /**
     * notifyTimedText
     * @param text
     *             TimedText
     */
    protected void notifyTimedText(TimedText2 text) {
        if (timedTextListener != null) {
            timedTextListener.onTimedText(this, text);
        }
    }

    /**
     * notifyExtra
     * @param i         int
     * @param bundle    Bundle
     * @return          boolean
     */
    protected boolean notifyExtra(int i, Bundle bundle) {
        if (extraListener != null) {
            // Returns false without a listener, matching notifyError and notifyInfo.
            return extraListener.onExtra(i, bundle);
        } else {
            return false;
        }
    }

    /**
     * 推送一个long型的参数
     * @param param long
     */
    protected void notifyExtraValue(long param) {
        if (extraListener != null) {
            // There is no return value, so with no listener the value is simply dropped.
            extraListener.onExtraValue(param);
        }
    }

    /**
     * setOnExtraListener
     * @param listener ExtraListener
     */
    public void setOnExtraListener(ExtraListener listener) {
        extraListener = listener;
    }

    /**
     * SurfaceCallback，surface销毁时若正在播放则重置
     */
    protected SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        /**
         * surfaceDestroyed
         * @param holderSurface SurfaceHolder
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holderSurface) {
            // isPlaying and reset are virtual, so this uses the subclass's state and reset. In
            // this base class isPlaying is always false, so the callback does nothing here.
            if (isPlaying()) {
                // reset drops every listener, so after the surface goes away during playback no
                // further events reach the old listeners.
                reset();
            }
        }

        /**
         * surfaceChanged
         * @param holderSurface SurfaceHolder
         * @param format        int
         * @param width         int
         * @param height        int
         */
        @Override
        public void surfaceChanged(SurfaceHolder holderSurface, int format, int width, int height) { }

        /**
         * surfaceCreated
         * @param holderSurface SurfaceHolder
         */
        @Override
        public void surfaceCreated(SurfaceHolder holderSurface) { }
    };

    /**
     * setDisplay
     * @param holder SurfaceHolder
     */
    public void setDisplay(SurfaceHolder holder) {

    }

    /**
     * setSurface
     * @param s Surface
     */
    public void setSurface(Surface s) {

    }

    /**
     * setDataSource
     * @param context   Context
     * @param uri       Uri
     * @exception IOException                 exp
     * @exception IllegalArgumentException    exp
     * @exception SecurityException           exp
     * @exception IllegalStateException       exp
     */
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // A null uri is logged as the word null, so toString is never called on it.
        BLog.d("BasePlayerWrap", "setDataSource :" + ((uri != null) ? uri.toString() : "null"));
    }

    /**
     * setDataSource
     * @param name  String
     * @exception IOException                 exp
     * @exception IllegalArgumentException    exp
     * @exception SecurityException           exp
     * @exception IllegalStateException       exp
     */
    public void setDataSource(String name)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

    }

    /**
     * prepareAsync
     * @exception IllegalStateException   exp
     */
    public void prepareAsync()
            throws IllegalStateException {
        BLog.d("BasePlayerWrap", "prepareAsync...");
    }

    /**
     * start
     * @exception IllegalStateException   exp
     */
    public void start()
            throws IllegalStateException {

    }

    /**
     * setLooping
     * @param looping   boolean
     */
    public void setLooping(boolean looping) {

    }

    /**
     * getDuration
     * @return  long
     */
    public long getDuration() {
        // Base defaults: queries return 0 and control calls do nothing until a subclass overrides
        // them.
        return 0;
    }

    /**
     * getCurrentPosition
     * @return  long
     */
    public long getCurrentPosition() {
        return 0;
    }

    /**
     * seekTo
     * @param time  long
     * @exception IllegalStateException   exp
     */
    public void seekTo(long time)
            throws IllegalStateException {

    }

    /**
     * pause
     * @exception IllegalStateException   exp
     */
    public void pause()
            throws IllegalStateException {

    }

    /**
     * stop
     */
    public void stop() {

    }

    /**
     * reset
     */
    public void reset() {
        // The base reset only clears listeners. A subclass that overrides reset without calling
        // super keeps its listeners.
        clearListeners();
    }

    /**
     * setAudioStreamType
     * @param streamType    int
     */
    public void setAudioStreamType(int streamType) {

    }

    /**
     * release
     * @exception IllegalStateException   exp
     */
    public void release()
            throws IllegalStateException {

    }

    /**
     * isPlaying
     * @return  boolean
     */
    public boolean isPlaying() {
        // Always false here, which keeps surfaceCallback from resetting a base instance.
        return false;
    }

    /**
     * getVideoWidth
     * @return  int
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    /**
     * getVideoHeight
     * @return  int
     */
    @Override
    public int getVideoHeight() {
        return 0;
    }

    /**
     * getBufferPercent
     * @return  int
     */
    @Override
    public int getBufferPercent() {
        return 0;
    }

    /**
     * getAudioSessionId
     * @return  int
     */
    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * clearListeners
     */
    private void clearListeners() {
        // This goes through the public setters rather than the fields, so a subclass that
        // redirects the setters, as DelegatingPlayer does, has the clearing redirected too.
        setOnPreparedListener((PreparedListener) null);
        setOnCompletionListener((CompletionListener) null);
        setOnBufferingUpdateListener((BufferingListener) null);
        setOnSeekCompleteListener((SeekCompleteListener) null);
        setOnVideoSizeChangedListener((VideoSizeListener) null);
        setOnErrorListener((ErrorListener) null);
        setOnInfoListener((InfoListener) null);
        setOnTimedTextListener((TimedTextListener) null);
        setOnExtraListener((ExtraListener) null);
    }
}
