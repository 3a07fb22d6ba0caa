package com.evsavo.player.core.codec.base;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * @Description : DelegatingPlayer
 */
public class DelegatingPlayer extends BasePlayer {

    /**
     * wrappedPlayer
     */
    BasePlayer wrappedPlayer = null;

    /**
     * setWrappedPlayer
     * @param p BasePlayer
     */
    public void setWrappedPlayer(BasePlayer p) {
        // null is allowed and sends every later call back to the BasePlayer defaults. Listeners
        // already set on the previous target stay there and are not moved to the new one, so set
        // the player before registering listeners.
        wrappedPlayer = p;
    }

    /**
     * setOnPreparedListener
     * @param listener PreparedListener
     */
    @Override
    public void setOnPreparedListener(PreparedListener listener) {
        if (wrappedPlayer != null) {
            // While a player is wrapped, the listener is stored on that player and not in this
            // object's fields. This object's own notify methods will not reach it.
            wrappedPlayer.setOnPreparedListener(listener);
        } else {
            super.setOnPreparedListener(listener);
        }
    }

    /**
     * setOnCompletionListener
     * @param listener CompletionListener
     */
    @Override
    public void setOnCompletionListener(CompletionListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnCompletionListener(listener);
        } else {
            super.setOnCompletionListener(listener);
        }
    }

    /**
     * setOnBufferingUpdateListener
     * @param listener BufferingListener
     */
    @Override
    public void setOnBufferingUpdateListener(BufferingListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnBufferingUpdateListener(listener);
        } else {
            super.setOnBufferingUpdateListener(listener);
        }
    }

    /**
     * setOnSeekCompleteListener
     * @param listener SeekCompleteListener
     */
    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnSeekCompleteListener(listener);
        } else {
            super.setOnSeekCompleteListener(listener);
        }
    }

    /**
     * setOnVideoSizeChangedListener
     * @param listener VideoSizeListener
     */
    @Override
    public void setOnVideoSizeChangedListener(VideoSizeListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnVideoSizeChangedListener(listener);
        } else {
            super.setOnVideoSizeChangedListener(listener);
        }
    }

    /**
     * setOnErrorListener
     * @param listener ErrorListener
     */
    @Override
    public void setOnErrorListener(ErrorListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnErrorListener(listener);
        } else {
            super.setOnErrorListener(listener);
        }
    }

    /**
     * setOnExtraListener
     * @param listener ExtraListener
     */
    @Override
    public void setOnExtraListener(ExtraListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnExtraListener(listener);
        } else {
            super.setOnExtraListener(listener);
        }
    }

    /**
     * setOnInfoListener
     * @param listener InfoListener
     */
    @Override
    public void setOnInfoListener(InfoListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnInfoListener(listener);
        } else {
            super.setOnInfoListener(listener);
        }
    }

    /**
     * setOnTimedTextListener
     * @param listener TimedTextListener
     */
    @Override
    public void setOnTimedTextListener(TimedTextListener listener) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setOnTimedTextListener(listener);
        } else {
            super.setOnTimedTextListener(listener);
        }
    }

    /**
     * setDisplay
     * @param holder SurfaceHolder
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setDisplay(holder);
        } else {
            super.setDisplay(holder);
        }
    }

    /**
     * setDataSource
     * @param context Context
     * @param uri Uri
     * @exception IOException exp
     * @exception IllegalArgumentException exp
     * @exception SecurityException exp
     * @exception IllegalStateException exp
     */
    @Override
    public void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Without a wrapped player only the base logging runs and no source is opened.
        if (wrappedPlayer != null) {
            wrappedPlayer.setDataSource(context, uri);
        } else {
            super.setDataSource(context, uri);
        }
    }

    /**
     * setDataSource
     * @param name String
     * @exception IOException exp
     * @exception IllegalArgumentException exp
     * @exception SecurityException exp
     * @exception IllegalStateException exp
     */
    @Override
    public void setDataSource(String name)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (wrappedPlayer != null) {
            wrappedPlayer.setDataSource(name);
        } else {
            super.setDataSource(name);
        }
    }

    /**
     * prepareAsync
     * @exception IllegalStateException exp
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        if (wrappedPlayer != null) {
            wrappedPlayer.prepareAsync();
        } else {
            super.prepareAsync();
        }
    }

    /**
     * start
     * @exception IllegalStateException exp
     */
    @Override
    public void start() {
        // start, pause and release drop the throws clause. IllegalStateException is unchecked, so
        // callers see the same behavior.
        if (wrappedPlayer != null) {
            wrappedPlayer.start();
        } else {
            super.start();
        }
    }

    /**
     * pause
     * @exception IllegalStateException exp
     */
    @Override
    public void pause() {
        if (wrappedPlayer != null) {
            wrappedPlayer.pause();
        } else {
            super.pause();
        }
    }

    /**
     * release
     * @exception IllegalStateException exp
     */
    @Override
    public void release() {
        if (wrappedPlayer != null) {
            // release does not clear wrappedPlayer, so later calls still go to the released
            // player until setWrappedPlayer is called again.
            wrappedPlayer.release();
        } else {
            super.release();
        }
    }

    /**
     * setLooping
     * @param looping boolean
     */
    @Override
    public void setLooping(boolean looping) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setLooping(looping);
        } else {
            super.setLooping(looping);
        }
    }

    /**
     * getVideoWidth
     * @return  int
     */
    @Override
    public int getVideoWidth() {
        if (wrappedPlayer != null) {
            return wrappedPlayer.getVideoWidth();
        } else {
            return super.getVideoWidth();
        }
    }

    /**
     * getVideoHeight
     * @return  int
     */
    @Override
    public int getVideoHeight() {
        if (wrappedPlayer != null) {
            return wrappedPlayer.getVideoHeight();
        } else {
            return super.getVideoHeight();
        }
    }

    /**
     * seekTo
     * @param time
     *             long
     * @exception IllegalStateException exp
     */
    @Override
    public void seekTo(long time) throws IllegalStateException {
        if (wrappedPlayer != null) {
            wrappedPlayer.seekTo(time);
        } else {
            super.seekTo(time);
        }
    }

    /**
     * getCurrentPosition
     * @return  long
     */
    @Override
    public long getCurrentPosition() {
        if (wrappedPlayer != null) {
            return wrappedPlayer.getCurrentPosition();
        } else {
            return super.getCurrentPosition();
        }
    }

    /**
     * getDuration
     * @return  long
     */
    @Override
    public long getDuration() {
        if (wrappedPlayer != null) {
            // Without a wrapped player these queries return the BasePlayer default of 0.
            return wrappedPlayer.getDuration();
        } else {
            return super.getDuration();
        }
    }

    /**
     * reset
     */
    @Override
    public void reset() {
        if (wrappedPlayer != null) {
            // Only the wrapped player's reset runs, and it clears that player's listeners. This
            // object's own listener fields keep whatever was stored before wrapping.
            wrappedPlayer.reset();
        } else {
            // super.reset clears through the overridden setters. With no wrapped player they fall
            // through to BasePlayer's own fields.
            super.reset();
        }
    }

    /**
     * stop
     */
    @Override
    public void stop() {
        if (wrappedPlayer != null) {
            wrappedPlayer.stop();
        } else {
            super.stop();
        }
    }

    /**
     * setAudioStreamType
     * @param streamType    int
     */
    @Override
    public void setAudioStreamType(int streamType) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setAudioStreamType(streamType);
        } else {
            super.setAudioStreamType(streamType);
        }
    }

    /**
     * getBufferPercent
     * @return  int
     */
    @Override
    public int getBufferPercent() {
        if (wrappedPlayer != null) {
            return wrappedPlayer.getBufferPercent();
        } else {
            return super.getBufferPercent();
        }
    }

    /**
     * getAudioSessionId
     * @return  int
     */
    @Override
    public int getAudioSessionId() {
        if (wrappedPlayer != null) {
            return wrappedPlayer.getAudioSessionId();
        } else {
            return super.getAudioSessionId();
        }
    }

    /**
     * setSurface
     * @param surface surface
     */
    @Override
    public void setSurface(Surface surface) {
        if (wrappedPlayer != null) {
            wrappedPlayer.setSurface(surface);
        } else {
            super.setSurface(surface);
        }
    }

    /**
     * isPlaying
     * @return  boolean
     */
    @Override
    public boolean isPlaying() {
        // The inherited surfaceCallback calls this method. A surface destroyed while the wrapped
        // player is playing therefore resets the wrapped player.
        if (wrappedPlayer != null) {
            return wrappedPlayer.isPlaying();
        } else {
            return super.isPlaying();
        }
    }
}
