package app.common;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Picks the device's hardware video decoder for a MIME type, for ijkplayer's mediacodec option.
 */
public class CodecSelector implements IjkMediaPlayer.OnMediaCodecSelectListener {
    private final Context context;

    public CodecSelector(Context context) {
        this.context = context;
    }

    /** The first decoder for the type that is not a software one, or null if there is none. */
    public String findDecoderName(String mimeType) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder() || info.getName().startsWith("OMX.google.") || info.getName().startsWith("c2.android.")) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        return info.getName();
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
        return findDecoderName(mimeType);
    }
}
