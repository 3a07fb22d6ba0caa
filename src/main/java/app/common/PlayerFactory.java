/*
 * Chooses the codec class from options.playerType and the render view from options.renderMode.
 * Both choices are plain switches over fixed numeric codes.
 */
package app.common;

import android.content.Context;

import com.evsavo.player.core.codec.base.Codec;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.utils.RenderUtils;
import com.evsavo.player.core.video.GlVideoView;
import com.evsavo.player.core.video.SurfaceRenderView;
import com.evsavo.player.core.video.TextureRenderView;
import com.evsavo.player.core.video.VideoController;

import tv.danmaku.android.log.BLog;

//播放器和渲染器的工厂类
public class PlayerFactory {

    /**
     * 创建播放器
     */
    public static Codec createPlayer(Context context, PlaybackOptions options, Object... source) throws CreateException {
        int playerType = options.playerType;
        BLog.i("MediaPlayerFactory", "Creating player -> " + options.playerType);
        Codec mediaPlayer = null;
        // 1 builds AndroidMediaPlayer, 2 builds IjkPlayerWrap and 3 builds NativePlayerWrapper.
        // Any other type leaves the result null, which is still logged as success and returned. A
        // CreateException from a codec's create passes through unchanged.
        switch (playerType) {
            case 1:
                mediaPlayer = new AndroidMediaPlayer().create(context, options, source);
                break;
            case 2:
                mediaPlayer = new IjkPlayerWrap().create(context, options, source);
                break;
            case 3:
                mediaPlayer = new NativePlayerWrapper().create(context, options, source);
                break;
            default:
                break;
        }
        BLog.i("MediaPlayerFactory", "Creating player success -> " + options.playerType);
        return mediaPlayer;
    }

    /**
     * 创建渲染器
     */
    public static VideoController createVideoView(Context context, PlaybackOptions options) throws CreateException {
        VideoController videoView;
        try {
            // When TextureView is unsupported, the mode is forced to 2, SurfaceRenderView, and
            // written back into options, so later readers of options see the surface mode.
            if (!RenderUtils.isTextureViewSupported()) {
                options.renderMode = 2;
            }
            switch (options.renderMode) {
                case 1:
                    videoView = new TextureRenderView(context);
                    break;
                case 2:
                    videoView = new SurfaceRenderView(context);
                    break;
                case 3:
                    videoView = new GlVideoView(context);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown VideoView type: " + options.renderMode);
            }
        } catch (Exception e) {
            // An unknown mode and any constructor failure both end as CreateException 1000, with
            // the mode in the message.
            throw new CreateException(1000, "create video view error:" + options.renderMode);
        }
        return videoView;
    }
}
