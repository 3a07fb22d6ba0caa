/*
 * Builds a codec through PlayerFactory and routes player calls to it through DelegatingPlayer,
 * while owning the output Surface made from a SurfaceTexture. The usual order is: construct,
 * prepare to open the source, then setSurfaceTexture. stop and reset detach and release the
 * surfaces, and reset also drops the player and the context.
 */
package app.common;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evsavo.player.core.codec.base.BasePlayer;
import com.evsavo.player.core.codec.base.Codec;
import com.evsavo.player.core.codec.base.DelegatingPlayer;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.exception.InitException;
import com.evsavo.player.core.exception.LException;
import com.evsavo.player.core.video.SurfaceTextureReleaseListener;

import java.util.Objects;

import tv.danmaku.android.log.BLog;

public class SurfaceTextureWrap extends DelegatingPlayer {

    private Context context;
    private PlaybackOptions options;
    private Codec player;
    private Object[] args;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private SurfaceTextureReleaseListener textureHost;

    private int displayMode;

    public SurfaceTextureWrap(Context context, PlaybackOptions options, Object... args) throws CreateException {
        // Any context that is not the Application is replaced by its application context before it
        // reaches the factory.
        this.context = context instanceof Application ? context : context.getApplicationContext();
        this.options = options;
        this.args = args;
        player = PlayerFactory.createPlayer(this.context, options, args);
        setWrappedPlayer((BasePlayer) player);
        // These checks run after the player is built. A null from the factory for an unknown
        // playerType is wrapped without error and only shows up later, when prepare throws
        // "mediaPlayer is null".
        if (Objects.isNull(this.context) || Objects.isNull(this.options) || Objects.isNull(this.args)) {
            throw new CreateException(1100, "player create error ");
        }
    }

    public void prepare(PlaybackOptions options, Object... args) throws LException {
        // Null args are ignored silently, and the previous args and options are kept.
        if (Objects.isNull(args)) {
            return;
        }
        this.args = args;
        this.options = options;
        // Only the first argument is used. It must be MediaResolver.
        if ((this.args.length <= 0) || (!(this.args[0] instanceof MediaResolver))) {
            throw new InitException(2000, "Null video params");
        }
        if (Objects.isNull(player)) {
            throw new InitException(2000, "mediaPlayer is null");
        }
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Every prepare turns looping on, whatever the options say, before the source is opened.
        setLooping(true);
        player.open((MediaResolver) this.args[0], options);
    }


    public void releaseSurfaces() {
        // The texture is handed back to its host, if one is set, rather than released here.
        if (surfaceTexture != null) {
            BLog.i("PlayerWrapProxy", this + " releaseSurfaceTexture==releaseSurfaceTexture,mSurfaceTextureHost=" + textureHost);
            if (textureHost != null) {
                textureHost.releaseSurfaceTexture(surfaceTexture);
            }
            surfaceTexture = null;
        }
        if (surface != null) {
            BLog.i("PlayerWrapProxy", this + " releaseSurfaceTexture==setSurface(null)...");
            // The player is detached before the surface is released, so it is never left pointing
            // at a released Surface.
            setSurface(null);
            surface.release();
            surface = null;
        }
    }

    @Override
    public void stop() {
        BLog.i("PlayerWrapProxy", this + " reset(),mSurfaceTexture=" + surfaceTexture);
        super.stop();
        releaseSurfaces();
    }

    @Override
    public void reset() {
        BLog.i("PlayerWrapProxy", this + " release(),mSurfaceTexture=" + surfaceTexture);
        super.reset();
        if (options.isModeThree()) {
            try {
                Thread.sleep(30);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        releaseSurfaces();
        context = null;
        player = null;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // While a SurfaceTexture is bound, a SurfaceHolder is ignored, so the texture's surface
        // stays the output.
        if (Objects.isNull(surfaceTexture)) {
            super.setDisplay(sh);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Setting the same texture again does nothing. A different texture first releases the old
        // surface and returns the old texture to its host, and a null texture leaves the player
        // with no output surface.
        if (this.surfaceTexture == surfaceTexture) return;
        releaseSurfaces();
        this.surfaceTexture = surfaceTexture;
        if (Objects.isNull(surfaceTexture)) {
            BLog.i("PlayerWrapProxy", this + " setSurfaceTexture==mSurfaceTexture=null,setSurface(null)...");
            super.setSurface(null);
        } else {
            BLog.i("PlayerWrapProxy", this + " setSurfaceTexture==Create Surface...,mSurfaceTexture=" + this.surfaceTexture);
            surface = new Surface(surfaceTexture);
            super.setSurface(surface);
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }


    public void setTextureHost(SurfaceTextureReleaseListener textureHost) {
        this.textureHost = textureHost;
    }


    @Override
    protected void notifyPrepared() {
        super.notifyPrepared();
    }

    @Override
    protected void notifyBufferingUpdate(int percent) {
        this.displayMode = percent;
        super.notifyBufferingUpdate(percent);
    }

    public String getPlayerSource() {
        // Returns the codec's getCodecName, which for IjkPlayerWrap is the opened URL. It is null
        // after reset.
        if (player != null) {
            return player.getCodecName();
        }
        return null;
    }

    public PlaybackOptions getOptions() {
        return options;
    }

    /**
     * False once reset has released the player; a dead wrapper is rebuilt, not reused.
     */
    public boolean isAlive() {
        return context != null && player != null;
    }
}
