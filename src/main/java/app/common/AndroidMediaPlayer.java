/*
 * Adapts a system-player wrapper to the Codec interface. create stores the context and attaches a
 * MediaPlayerWrapper, and open resolves a MediaSource and starts asynchronous preparation. create
 * must run before open, because the http branch needs the stored context.
 */
package app.common;

import android.content.Context;
import android.net.Uri;

import com.evsavo.player.core.codec.base.Codec;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.exception.InitException;
import com.evsavo.player.core.exception.LException;

public class AndroidMediaPlayer extends SystemPlayerWrap implements Codec {

    Context context;

    public AndroidMediaPlayer() throws CreateException {
        super(null);
    }

    public Codec create(Context context, PlaybackOptions mPlayerConfigConfig, Object... args) throws CreateException {
        this.context = context;
        attach(new MediaPlayerWrapper());
        return this;
    }

    @Override
    public void open(MediaResolver params, PlaybackOptions config) throws LException {
        MediaSource dataSource = (MediaSource) params.resolve(config);
        if (dataSource != null) {
            try {
                // Any URL starting with "http", which includes "https", goes through the context
                // as a parsed Uri. Any other string is passed on as a plain path.
                if (dataSource.getUrl().startsWith("http")) {
                    this.setDataSource(context, Uri.parse(dataSource.getUrl()));
                    this.prepareAsync();
                } else {
                    this.setDataSource(dataSource.getUrl());
                    this.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure in either call becomes InitException 2000. A null resolved source is
                // skipped without error.
                throw new InitException(2000, "setDataSource or prepareAsync error");
            }
        }
    }

    @Override
    public String getCodecName() {
        return null;
    }
}
