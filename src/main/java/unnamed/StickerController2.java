/*
 * Plays the sounds that stickers ask for through the sound callbacks: onSoundLoaded writes each
 * sound's bytes to a file under the external cache and records its metadata, and onStartPlay
 * builds a fresh player on that file. While playing, the player's decoded PCM goes to
 * rawDataListener unless muted, and the completion listener restarts playback according to the
 * loop count given at start. Stopping, pausing and muting report channel 3 to statusListener, and
 * mute and pauseAudio reach the audio track through audioTrackController. Public methods and the
 * completion listener all lock this instance; the PCM callback reads only the volatile muted flag
 * and the listener field.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.mediasdk.api.BBAudioRawData;
import com.sensetime.stmobile.STSoundPlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 音乐贴纸
 */
public final class StickerController2 implements STSoundPlay.PlayControlListener {

    // common
    private IjkMediaPlayer player;
    private Context context;
    /**
     * Keyed by sound name; an entry exists only after that sound's file was written.
     */
    private HashMap<String, SoundMeta> soundMetas = new HashMap<>();
    private String audioDir;

    /**
     * Set by mute and cleared by unmute, onStopPlay and release; while it is true, pauseAudio and
     * resumeAudio do nothing and the PCM callback forwards no data.
     */
    private volatile boolean muted = false;
    public AudioChannelDispatcher.ChannelSwitchListener statusListener;

    /**
     * Holds the name of the sound last started; stop and pause callbacks for any other name are
     * ignored, and it becomes empty after a stop.
     */
    private String currentSound;

    // upload audio data
    public AudioDataSink rawDataListener;
    public ProcessingStateListener audioTrackController;

    public StickerController2(Context c) {
        this.context = c;
        // Sounds live in an Audio subdirectory of the external cache, created here if missing and
        // checked again before each write.
        audioDir = context.getExternalCacheDir() + File.separator + "Audio";
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * audioTrackController stays attached after release, while the two listeners are dropped.
     */
    public synchronized void release() {
        muted = false;
        releasePlayer();
        releaseAudioTrack();

        rawDataListener = null;
        statusListener = null;
    }

    private void releasePlayer() {
        // A second call does nothing, because the reference is cleared at the end.
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player.nativeProfileEnd();
            player = null;
        }
    }

    private void releaseAudioTrack() {
        Log.d("SoundPlayControl", "releaseAudioTrack");
        if (audioTrackController != null) {
            audioTrackController.onReset();
        }
    }

    private void setAudioMuted(boolean muted) {
        if (audioTrackController != null) {
            audioTrackController.onActiveChanged(muted);
        }
    }
    
    @Override
    public synchronized void onSoundLoaded(String soundName, byte[] soundData) {
        if (TextUtils.isEmpty(soundName)) {
            return;
        }
        Log.e("SoundPlayControl", "onSoundLoaded " + soundName);

        // The file is written first, so a failed write leaves any earlier metadata for this name
        // unchanged.
        String soundFilePath = writeSoundFile(soundName, soundData);
        if (soundFilePath != null) {
            SoundMeta soundMeta = soundMetas.get(soundName);
            // An existing meta is reused, so a loop count set by an earlier start survives a
            // reload.
            if (soundMeta == null) {
                soundMeta = new SoundMeta();
            }
            soundMeta.filePath = soundFilePath;
            soundMeta.soundName = soundName;
            soundMetas.put(soundName, soundMeta);
        } else {
            Log.e("SoundPlayControl", "SoundFilePath is null");
        }
    }

    @Override
    public synchronized void onStartPlay(String soundName, int loopCnt) {
        Log.e("SoundPlayControl", "onStartPlay " + soundName);
        SoundMeta meta = soundMetas.get(soundName);
        // Playback needs onSoundLoaded to have run for the same name first.
        if (meta == null) {
            Log.e("SoundPlayControl", "No meta-data when start");
            return;
        }
        meta.loopCount = loopCnt;

        // A player left from an earlier sound cannot take a new source, so it is released here.
        releasePlayer();

        // After releasePlayer this is always null, so every start builds a new player with PCM
        // output and the completion and error listeners attached.
        if (player == null) {
            player = new IjkMediaPlayer(context);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rawdata", 1);
            player.setOnRawDataWriteListener(rawDataWriteListener);
            player.setOnCompletionListener(completionListener);
            player.setOnErrorListener(errorListener);
        }

        // A running sound is stopped before the new source is set.
        if (player.isPlaying()) {
            Log.e("SoundPlayControl", "Stop it before play");
            player.stop();
        }

        currentSound = soundName;

        // The path is rebuilt from audioDir and the name, giving the same file writeSoundFile
        // produced, rather than being read from the stored meta.
        String path = "file://" + audioDir + File.separator + soundName;
        try {
            player.setDataSource(path);
        } catch (java.io.IOException e) {
            Log.e("SoundPlayControl", "cannot play " + path, e);
            // On failure, currentSound already names this sound and the new player is left without
            // a source.
            return;
        }
        player.prepareAsync();
        player.start();
    }

    @Override
    public synchronized void onStopPlay(String soundName) {
        Log.e("SoundPlayControl", "onStopPlay " + soundName);
        SoundMeta meta = soundMetas.get(soundName);
        // A stop for a sound that is not the current one is ignored, so a late stop for an earlier
        // sound cannot end a newer one.
        if (meta == null || !soundName.equals(currentSound)) {
            Log.e("SoundPlayControl", "No meta-data when stop");
            return;
        }
        if (player != null && player.isPlaying()) {
            Log.e("SoundPlayControl", "Playing when onStopPlay callback");
            player.stop();
        }
        if (statusListener != null) {
            statusListener.onChannelSwitch(3);
        }
        // Clearing currentSound turns later pause or resume calls for the stopped sound into
        // no-ops, and resetting muted lets the next sound start unmuted.
        currentSound = "";
        muted = false;
        releasePlayer();
        releaseAudioTrack();
    }

    @Override
    public synchronized void onSoundPause(String soundName) {
        Log.e("SoundPlayControl", "onSoundPause " + soundName);
        // Unlike a stop, a pause needs no stored metadata, only a matching current sound, and the
        // player is kept for onSoundResume.
        if (!soundName.equals(currentSound)) {
            Log.e("SoundPlayControl", "No meta-data when stop");
            return;
        }
        if (player != null && player.isPlaying()) {
            Log.e("SoundPlayControl", "Playing when onStopPlay callback");
            player.pause();
        }
        if (statusListener != null) {
            statusListener.onChannelSwitch(3);
        }
    }

    @Override
    public synchronized void onSoundResume(String soundName) {
        Log.e("SoundPlayControl", "onStopPlay " + soundName);
        if (soundName.equals(currentSound) && player != null) {
            Log.e("SoundPlayControl", "No meta-data when stop");
            player.start();
        }
    }

    /**
     * pauseAudio leaves muted unchanged, so resumeAudio can undo it; after mute, only unmute
     * restores audio.
     */
    public synchronized void pauseAudio() {
        if (muted) {
            return;
        }
        setAudioMuted(true);
        if (statusListener != null) {
            statusListener.onChannelSwitch(3);
        }
    }

    public synchronized void resumeAudio() {
        if (muted) {
            return;
        }
        setAudioMuted(false);
    }

    public synchronized void mute() {
        if (muted) {
            return;
        }
        muted = true;
        setAudioMuted(true);
        if (statusListener != null) {
            statusListener.onChannelSwitch(3);
        }
    }

    /**
     * Runs whatever the flag's state, so it also undoes a pauseAudio.
     */
    public synchronized void unmute() {
        muted = false;
        setAudioMuted(false);
    }

    private String writeSoundFile(String soundName, byte[] soundData) {
        boolean success = true;
        File file = new File(audioDir);
        if (!file.exists()) {
            success = file.mkdirs();
        }

        if (!success) {
            Log.e("SoundPlayControl", audioDir + " is not exist");
            return null;
        }

        File soundFile = null;
        try {
            soundFile = new File(file.getPath() + File.separator + soundName);
            // The file is opened without append, so loading a sound again replaces its bytes; null
            // is returned if the directory cannot be made or the write fails.
            try (FileOutputStream out = new FileOutputStream(soundFile, false)) {
                out.write(soundData);
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            soundFile = null;
            Log.e("SoundPlayControl", "write file failed:" + e.toString());
        }

        return soundFile != null ? soundFile.getAbsolutePath() : null;
    }

    /**
     * MediaPlayer的回调函数：当语音播放完后，回调这个函数
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Locks the outer instance so that onStopPlay or release cannot release the player
            // while this callback uses it.
            synchronized (StickerController2.this) {
            try {
                SoundMeta meta = soundMetas.get(currentSound);
                if (player == null) {
                    return;
                }
                // A loop count of 0 repeats forever, and a count above 1 is decremented on each
                // repeat; a start with 3 plays at counts 3, 2 and 1 and stops on the completion
                // that sees 1, three plays in all. A missing meta also stops.
                if (meta != null && meta.loopCount == 0) {
                    Log.e("SoundPlayControl", "loop infinite");
                    player.start();
                } else if (meta != null && meta.loopCount > 1) {
                    meta.loopCount--;
                    Log.e("SoundPlayControl", "loop " + meta.loopCount);
                    player.start();
                } else {
                    Log.e("SoundPlayControl", "play done");
                    player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }
    };

    /**
     * MediaPlayer播放中出现错误的回调
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.e("SoundPlayControl", "MediaPlayer error: " + what + ";" + extra);
            // Returns true to report the error as handled; beyond the log, nothing else is done.
            return true;
        }
    };

    /**
     * MediaPlayer的回调函数：当具体的某一帧PCM数据将被播放时，回调这个函数
     */
    private IjkMediaPlayer.OnRawDataWriteListener rawDataWriteListener = new IjkMediaPlayer.OnRawDataWriteListener() {

        @Override
        public int onRawDataWrite(IMediaPlayer mp, byte[] buff, int off, int len, int sampleRate, int channel, int format) {
            // Runs without the instance lock and reads the volatile muted flag; each buffer is
            // wrapped with its offset, length, sample rate, channel count and format and passed
            // on.
            if (!muted && rawDataListener != null) {
                rawDataListener.onAudioData(new BBAudioRawData(4, sampleRate, channel, 2, off, len, format, buff));
            }
            // The full length is always reported as written, whether or not the data was
            // forwarded.
            return len;
        }
    };

    /**
     * 存放当前播放贴纸状态的类
     */
    static final class SoundMeta {
        String soundName;
        String filePath;
        /**
         * Set by onStartPlay from the requested loop count and decremented by the completion
         * listener.
         */
        int loopCount;
    }
}
