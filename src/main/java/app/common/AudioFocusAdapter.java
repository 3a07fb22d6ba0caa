/*
 * Ties playback to system audio focus and to headphone unplugging. A legal start requests focus
 * and registers a receiver for the becoming-noisy broadcast, while a legal pause or a release
 * abandons focus and unregisters that receiver. Focus changes update focusState and, once the
 * player is prepared, either pause on a full or transient loss or resume on a regain if playback
 * was running before. Play and pause are never applied to the player here; they are requested
 * through the chain's PlaybackCallback.setPaused.
 */
package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import tv.danmaku.android.log.BLog;

/**
 * 音频焦点控制类
 * 1.在{@link #onStart(boolean)}方法中请求音频焦点.
 * 2.在{@link #onPause(boolean)}方法中释放音频焦点.
 */
public class AudioFocusAdapter extends BaseAdapter implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    /**
     * Set on each legal start and on a non-duckable loss while playing, and cleared by the first
     * non-zero focus state that handleFocusChange sees.
     */
    private boolean resumeOnFocus;
    // 0: 无焦点, 1: 可降低音量, 2: 已获得焦点
    private int focusState = 0;
    /**
     * Keeps registration paired: registerReceiver runs only while this is false and
     * unregisterReceiver only while it is true.
     */
    private volatile boolean receiverRegistered;
    /**
     * Recorded only when focus drops to 0; a later regain resumes playback only if this is true.
     */
    private boolean wasPlaying;
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Headphones were unplugged while the player was not paused, so a pause is requested.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                    && getPlayerAdapter() != null && !getPlayerAdapter().isPaused()) {
                requestPlayState(false);
            }
        }
    };

    @Override
    protected void attach(Context context, MediaResolver params) {
        super.attach(context, params);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public void onStart(boolean isLegal) {
        super.onStart(isLegal);
        if (isLegal) {
            resumeOnFocus = true;
            requestFocus();
            registerNoisyReceiver();
        }
    }

    @Override
    public void onPause(boolean isLegal) {
        super.onPause(isLegal);
        if (isLegal) {
            abandonFocus();
            unregisterNoisyReceiver();
        }
    }

    @Override
    public void release() {
        super.release();
        abandonFocus();
        unregisterNoisyReceiver();
    }

    @Override
    public void onAudioFocusChange(int focus) {
        PlayerAdapter playerAdapter = getPlayerAdapter();
        if (focus == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = 2;
        } else if (focus == AudioManager.AUDIOFOCUS_LOSS || focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            // A duckable loss sets 1, which handleFocusChange treats like a gain and does not
            // pause; any other loss sets 0 and leads to a pause.
            focusState = canDuck ? 1 : 0;

            if (playerAdapter != null && playerAdapter.isPlaying() && focusState == 0) {
                resumeOnFocus = true;
            }
        }
        // Before preparation only focusState changes, and no play state change is requested.
        if (playerAdapter != null && playerAdapter.isPrepared()) {
            handleFocusChange();
        }
    }

    private void handleFocusChange() {
        PlayerAdapter playerAdapter = getPlayerAdapter();
        if (focusState == 0) {
            wasPlaying = playerAdapter != null && playerAdapter.isPlaying();
            if (playerAdapter != null && !playerAdapter.isPaused()) {
                BLog.i("AudioPlayerAdapter", "pause when audio focus changed");
                requestPlayState(false);
            }
        } else if (resumeOnFocus) {
            if (playerAdapter != null && !playerAdapter.isPlaying() && wasPlaying) {
                BLog.i("AudioPlayerAdapter", "resume playback when audio focus changed");
                requestPlayState(true);
            }
            resumeOnFocus = false;
        }
    }

    private void requestPlayState(boolean isPlaying) {
        PlaybackCallback callback = getCallback();
        if (callback != null) {
            callback.setPaused(!isPlaying);
        }
    }

    private void requestFocus() {
        // Focus is already held, so the system request is skipped.
        if (focusState == 2) {
            return;
        }
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // On denial focusState keeps its old value and nothing is paused here.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusState = 2;
        }
    }

    private void abandonFocus() {
        // Focus is abandoned in every state, so the listener is unregistered after any loss.
        if (audioManager != null) {
            int result = audioManager.abandonAudioFocus(this);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // The state resets only when the system grants the abandon request.
                focusState = 0;
            }
        }
    }

    private void registerNoisyReceiver() {
        if (!receiverRegistered) {
            context.registerReceiver(becomingNoisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(becomingNoisyReceiver);
            } catch (IllegalArgumentException e) {
                // Unregistering a receiver the system does not know throws
                // IllegalArgumentException; it is logged and the flag is still cleared.
                BLog.w("AudioPlayerAdapter", e);
            }
            receiverRegistered = false;
        }
    }
}
