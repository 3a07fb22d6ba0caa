/*
 * Applies a fixed set of IjkMediaPlayer options before playback. It resolves the media through the
 * given resolver, then sets decoder, render, network, buffering and cache options. Some values
 * come from the playback settings, device speed, the source's user agent or the heap limit. The
 * default user agent is computed once, when the class loads.
 */
package app.common;

import android.os.Build;
import android.text.TextUtils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

// config player options
public class PlayerOptions {
    private static int cachedValue = -1;
    public static final String defaultUserAgent;

    static {
        // Uses the VM's http.agent property when present; otherwise it builds a Dalvik-style
        // string from the device's release, model and build id.
        String str = System.getProperty("http.agent");
        defaultUserAgent = str == null
                ? ("Dalvik/1.6.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")")
                : str;
    }

    // option categories: 1 = format, 2 = codec, 4 = player
    public static void configure(IjkMediaPlayer mediaPlayer, MediaResolver respository, PlaybackOptions options) {
        // A resolver returning another MediaLocation type throws ClassCastException here, and a
        // null source fails at the user-agent check below.
        MediaSource source = (MediaSource) respository.resolve(options);
        boolean isSlowMode = com.evsavo.player.core.utils.PerformanceUtils.isSlowMode();
        int decode_mode = options.hardwareDecode;
        // A hardwareDecode of 1 turns mediacodec off and any other value turns it on, so the
        // default of 1 leaves mediacodec off.
        if (decode_mode == 1) {
            mediaPlayer.setOption(4, "mediacodec", 0);
        } else {
            mediaPlayer.setOption(4, "mediacodec", 1);
        }
        mediaPlayer.setOption(4, "opensles", 0);
        mediaPlayer.setOption(4, "enable-accurate-seek", 1);
        mediaPlayer.setOption(4, "accurate-seek-timeout", 500);
        mediaPlayer.setOption(4, "soundtouch", 1);
        mediaPlayer.setOption(4, "framedrop", 1);
        mediaPlayer.setOption(4, "ijkmeta-delay-init", 1);
        mediaPlayer.setOption(4, "render-wait-start", 1);

        // On slow devices the codec gets skip value 8 for both loop filtering and frames;
        // otherwise it gets 0.
        if (isSlowMode) {
            mediaPlayer.setOption(2, "skip_loop_filter", "8");
            mediaPlayer.setOption(2, "skip_frame", "8");
        } else {
            mediaPlayer.setOption(2, "skip_loop_filter", "0");
            mediaPlayer.setOption(2, "skip_frame", "0");
        }

        // A null or empty source user agent falls back to defaultUserAgent.
        if (TextUtils.isEmpty(source.userAgent)) {
            mediaPlayer.setOption(1, "user_agent", defaultUserAgent);
        } else {
            mediaPlayer.setOption(1, "user_agent", source.userAgent);
        }
        // FFmpeg reads these timeouts in microseconds: 2000000 is 2 s and 15000000 is 15 s.
        mediaPlayer.setOption(1, "timeout", 2000000);
        mediaPlayer.setOption(1, "connect_timeout", 15000000);
        mediaPlayer.setOption(1, "icy", 0);
        mediaPlayer.setOption(1, "reconnect", 1);
        mediaPlayer.setOption(1, "auto_convert", 0);
        mediaPlayer.setOption(1, "safe", 0);
        mediaPlayer.setOption(4, "max-fps", 61);
        mediaPlayer.setOption(1, "hls_io_protocol_enable", 1);
        mediaPlayer.setOption(4, "skip-calc-frame-rate", 1);
        mediaPlayer.setOption(4, "hw-decode-fallback-enable", 1);
        mediaPlayer.setOption(4, "play-buffer-water-mark", 500);
        mediaPlayer.setOption(4, "play-buffer-wait-time", 500);
        mediaPlayer.setOption(4, "auto-water-mark", 1);
        mediaPlayer.setOption(4, "buffering-water-mark-string", "500,1000,2000,4000,5000");
        mediaPlayer.setOption(4, "cache-check-interval", 2000);
        mediaPlayer.setOption(4, "enough-buffer-percent", 60);
        // The product evaluates to 7,200,000.
        mediaPlayer.setOption(1, "dns_cache_timeout", 2 * 60 * 60 * 1000);

        // The cap is 16 MiB when the heap limit exceeds 48 MiB, and a third of the heap otherwise;
        // for example, a 36 MiB limit gives 12 MiB. The int cast cannot overflow because that
        // branch only sees values of at most 48 MiB.
        long maxMemory = Runtime.getRuntime().maxMemory();
        int maxMS;
        if (maxMemory > 48 * 1048576) {
            maxMS = 16 * 1024 * 1024;
        } else {
            maxMS = (int)(maxMemory / 3);
        }

        // Forward and backward async read-ahead capacities are 2 MiB and 1 MiB.
        mediaPlayer.setOption(1, "async-forwards-capacity", 2 * 1048576);
        mediaPlayer.setOption(1, "async-backwards-capacity", 1 * 1048576);
        mediaPlayer.setOption(4, "max-buffer-size", maxMS);
        mediaPlayer.setOption(4, "max-cache-time", 15000);
    }
}
