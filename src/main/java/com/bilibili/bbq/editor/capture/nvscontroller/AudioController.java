/*
 * Plays one background-music track for the capture screen and fades its volume out near the end.
 * setConfig stops any playback, stores the new PlaybackConfig and, when the track id changes,
 * reads the track's duration from the file. start hands the path and speed to the shared
 * MusicPlayerManager and registers a progress listener. The first non-loading progress callback
 * posts progressTicker on the main thread, which then adjusts the volume every 30 ms until stop
 * removes it and releases the player. init must run first, since it creates the player and the
 * default config.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.common.IjkMusicPlayer;
import app.common.MusicPlayerManager;

import com.bilibili.bbq.editor.bean.AudioRes;

import java.util.ArrayList;
import java.util.List;

public class AudioController extends ParamController<AudioController.PlaybackConfig> {
    /**
     * Settings for one playback. The copy constructor copies each field, but the AudioRes
     * reference is shared between the copies.
     */
    public static class PlaybackConfig {
        public boolean loop;
        public AudioRes audio;
        public boolean autoPlay;
        public long startTime;
        public long fadeDuration;
        public float volume;
        public float speed;

        public PlaybackConfig() {
            loop = false;
            autoPlay = true;
            startTime = 0;
            fadeDuration = 3000;
            volume = 1.0f;
            speed = 1.0f;
        }

        public PlaybackConfig(PlaybackConfig config) {
            this.loop = config.loop;
            this.audio = config.audio;
            this.autoPlay = config.autoPlay;
            this.startTime = config.startTime;
            this.fadeDuration = config.fadeDuration;
            this.volume = config.volume;
            this.speed = config.speed;
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper());

    // ms
    private long position;
    private long duration;
    private long lastSeek;

    private MusicPlayerManager player;
    private PlaybackConfig config;
    private boolean playing = false;
    private boolean paused = false;

    /**
     * Sets the volume from the playback position. In the first 30 ms it sets the full configured
     * volume. Otherwise leftTime measures how far the position is into the final fadeDuration ms.
     * Example: duration 10000, fadeDuration 3000 and position 8500 give leftTime 1500, so the
     * volume becomes (1 - 1500/3000) * volume, half the configured level. Before the fade window
     * the volume stays at full.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            position = player.getCurrentPosition();
            if (position <= 30) {
                player.setVolume(config.volume, config.volume);
            } else {
                long leftTime = position - (duration - config.fadeDuration);
                if (leftTime > 0 && leftTime <= config.fadeDuration) {
                    float vol = (1 - (float) leftTime / config.fadeDuration) * config.volume;
                    player.setVolume(vol, vol);
                }
                else if (leftTime > config.fadeDuration) {
                    player.setVolume(0, 0);
                }
                else {
                    player.setVolume(config.volume, config.volume);
                }
            }
            // Reschedules itself, and only the removeCallbacks call in stop ends the loop.
            handler.postDelayed(progressTicker, 30);
        }
    };

    @Override
    public void init() {
        super.init();

        player = MusicPlayerManager.getInstance();
        player.setPlayer(new IjkMusicPlayer());
        config = new PlaybackConfig();
        lastSeek = 0;
    }

    public boolean setConfig(PlaybackConfig playbackConfig) {
        stop();

        // A missing audio counts as id 0. Switching to no audio, or to the same id, keeps the
        // previous duration.
        final long origId = config.audio == null ? 0L : config.audio.bgmId;
        config = playbackConfig;
        if (config == null) {
            config = new PlaybackConfig();
        }
        final long targId = config.audio == null ? 0L : config.audio.bgmId;
        if (origId != targId && targId != 0L) {
            String filePath = config.audio.path;
            if (!TextUtils.isEmpty(filePath)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                // The metadata duration is a millisecond string. The parsed value feeds seekTo and
                // the ticker as well as the AudioRes.
                config.audio.duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                duration = config.audio.duration;
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    // Releasing the retriever once the duration is read can't change the result.
                }
            }
        }
        return true;
    }

    public PlaybackConfig getConfig() {
        return new PlaybackConfig(config);
    }

    @Override
    public void saveState(EditDataBuilder dataBuilder) {
        if (config.audio != null) {
            ArrayList<AudioRes> musicList = new ArrayList<>();
            musicList.add(config.audio);
            dataBuilder.addAudio(musicList);
            dataBuilder.putConfig("music", String.valueOf(config.loop));
        }
    }

    @Override
    public void restoreState(EditDataReader dataReader) {
        List<AudioRes> musicList = dataReader.getAudioResList();
        if (musicList != null && !musicList.isEmpty()) {
            // Copies the current settings and swaps only the track. setConfig then stops playback,
            // and the loop flag is applied afterwards to the config that setConfig installed.
            PlaybackConfig newConfig = new PlaybackConfig(config);
            newConfig.audio = musicList.get(0);
            setConfig(newConfig);
        }
        String loop = dataReader.getConfig("music");
        if (!TextUtils.isEmpty(loop)) {
            try {
                config.loop = Boolean.valueOf(loop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start(Context context) {
        if (!playing && config != null && config.audio != null && !TextUtils.isEmpty(config.audio.path)) {
            player.setProgressListener((curPosition, duration) -> onPlayerProgress(curPosition, duration));
            player.play(context, config.audio.path, config.speed);
            playing = true;
            paused = false;
        }
    }

    private void onPlayerProgress(long curPosition, long dur) {
        // Until a real duration arrives, the ticker is not started.
        if (dur == 0) {
            // loading
            return;
        }
        duration = dur;
        position = curPosition;
        // Looping is reapplied from the current config on each progress callback.
        player.setLooping(config.loop);
        handler.post(progressTicker);
    }

    public void stop() {
        // Does nothing unless start actually began playback of a track path.
        if (playing && config != null && config.audio != null && !TextUtils.isEmpty(config.audio.path)) {
            handler.removeCallbacks(progressTicker);
            player.release();
            playing = false;
            paused = false;
        }
    }

    public void seekTo(long progress) {
        if (duration <= 0) {
            return;
        }
        // Wraps the target into the track length: duration 10000 and progress 12500 seek to 2500.
        // The guard above keeps the modulo from dividing by zero before the duration is known.
        player.seekTo(progress % duration);
    }
}
