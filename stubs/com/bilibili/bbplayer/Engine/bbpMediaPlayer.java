package com.bilibili.bbplayer.Engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the native bbp media engine (a vendor player library that cannot be had).
 * It plays through Android's MediaPlayer and reports the engine's events (open done/failed, new
 * video format, seek done, complete, and the position every half second while playing) through
 * sendToMsg on the thread that called Init, as the engine does. Parameters are kept and read
 * back by GetParam; they change nothing here.
 */
public class bbpMediaPlayer implements bbpBasePlayer {
    private MediaPlayer mediaPlayer;
    private onEventListener listener;
    private Handler handler;
    private final Map<Integer, Object> params = new HashMap<>();
    private int volume = 100;
    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                sendToMsg(BBP_MSG_PLAY_POS, (int) GetPos(), 0, null);
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public int Init(Context hApp, int nFlag) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> sendToMsg(BBP_MSG_PLAY_OPEN_DONE, 0, 0, null));
        mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> sendToMsg(BBP_MSG_SNKV_NEW_FORMAT, w, h, null));
        mediaPlayer.setOnSeekCompleteListener(mp -> sendToMsg(BBP_MSG_PLAY_SEEK_DONE, 0, 0, null));
        mediaPlayer.setOnCompletionListener(mp -> sendToMsg(BBP_MSG_PLAY_COMPLETE, 0, 0, null));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            sendToMsg(BBP_MSG_PLAY_OPEN_FAILED, BBP_ERR_FAILED, extra, null);
            return true;
        });
        return 0;
    }

    /** Hands one engine message to the listener, on the engine's thread. */
    protected void sendToMsg(int what, int arg1, int arg2, Object obj) {
        final onEventListener l = listener;
        if (l == null || handler == null) return;
        handler.post(() -> l.onEvent(what, arg1, arg2, obj));
    }

    @Override
    public void Uninit() {
        if (handler != null) handler.removeCallbacks(positionTicker);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int GetVolume() {
        return volume;
    }

    @Override
    public void SetVolume(int nVol) {
        volume = nVol;
        if (mediaPlayer != null) mediaPlayer.setVolume(nVol / 100f, nVol / 100f);
    }

    @Override
    public int SetParam(int nID, int nFlag, long vArg1l, Object vArg2o) {
        params.put(nID, vArg2o == null || "".equals(vArg2o) ? Integer.valueOf(nFlag) : vArg2o);
        if (nID == BBPLAY_PID_Playback_Loop && mediaPlayer != null) mediaPlayer.setLooping(nFlag != 0);
        return 0;
    }

    @Override
    public int GetParam(int nID, int nFlag, Object pArg) {
        Object v = params.get(nID);
        return v instanceof Number ? ((Number) v).intValue() : (v == null ? BBP_ERR_ARG : 0);
    }

    @Override
    public int Open(String strUrl, int nFlag, long startPos) {
        if (mediaPlayer == null) return BBP_ERR_FAILED;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(strUrl);
            mediaPlayer.prepareAsync();
            return 0;
        } catch (Exception e) {
            sendToMsg(BBP_MSG_PLAY_OPEN_FAILED, BBP_ERR_FAILED, 0, strUrl);
            return BBP_ERR_FAILED;
        }
    }

    @Override
    public void Stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        if (mediaPlayer != null) mediaPlayer.seekTo(0);
    }

    @Override
    public void Pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void Play() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
        handler.removeCallbacks(positionTicker);
        handler.postDelayed(positionTicker, 500);
    }

    @Override
    public int SetPos(long nPos) {
        if (mediaPlayer == null) return BBP_ERR_FAILED;
        mediaPlayer.seekTo((int) nPos);
        return 0;
    }

    @Override
    public long GetDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public long GetPos() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int GetStreamNum() {
        return 1;
    }

    @Override
    public int GetStreamPlay() {
        return 0;
    }

    @Override
    public int SetStreamPlay(int nStreamID) {
        return nStreamID == 0 ? 0 : BBP_ERR_ARG;
    }

    @Override
    public void SetView(Surface view, int cx, int cy) {
        if (mediaPlayer != null) mediaPlayer.setSurface(view);
    }

    @Override
    public int GetVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int GetVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public void setEventListener(onEventListener pListener) {
        listener = pListener;
    }

    @Override
    public int GetStreamBitrate(int nStreamID) {
        return 0;
    }
}
