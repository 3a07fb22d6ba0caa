/*
 * Abstract player base that keeps one listener to tell of a resource being prepared, failing or
 * released, plus an int state that resetState puts back to 0; subclasses implement play.
 */
package app.common;

import android.os.Bundle;

import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.VideoParams;

public abstract class MediaPlayerBase {
    protected MediaListener listener;
    protected int stateFlags;
    protected int state = 0;

    protected void resetState() {
        this.state = 0;
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public abstract boolean play(VideoParams params, boolean autoStart, Bundle extras);

    public interface MediaListener {
        void onPrepared(MediaResource resource);

        void onError(MediaResource resource);

        void onRelease(MediaResource resource);
    }
}
