/*
 * Drives a native multi-source player through the Codec interface. create resolves a MultiSource
 * from args[0], initialises the engine with its source count, and applies the fixed parameters in
 * configurePlayer. open resolves the source again and opens its URL in one of two modes, chosen by
 * whether the resolver reports a live source. Native events come back through onEvent2, which
 * turns them into prepared, size, completion, seek, error and extra notifications.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.evsavo.player.core.codec.base.Codec;
import com.evsavo.player.core.exception.CreateException;
import com.evsavo.player.core.exception.InitException;
import com.evsavo.player.core.exception.LException;

public class NativePlayerWrapper extends BbpPlayerAdapter implements Codec {

    /**
     * One Bundle is reused for every extra event. It is cleared before each one is filled, so
     * receivers see the previous contents replaced.
     */
    private Bundle extras = new Bundle();
    Context context;
    MultiSource dataSource;
    PlaybackOptions config;
    String url;
    String[] urls;

    public NativePlayerWrapper() {
        super(null);
    }

    /**
     * args[0] must be a MediaResolver that resolves to a MultiSource. Any exception here, including
     * the CreateException thrown after release(), becomes CreateException 1100 "create qplayer
     * error".
     */
    public Codec create(Context context, PlaybackOptions config, Object... args) throws CreateException {
        try {
            if (args.length > 0 && args[0] instanceof MediaResolver) {
                this.context = context;
                MediaResolver basicParams = (MediaResolver) args[0];
                this.config = config;
                dataSource = (MultiSource) basicParams.resolve(config);
                urls = dataSource.getUrls();
            } else {
                throw new NullPointerException("creating qplayer player , args is null");
            }
            setPlayer(new FilteringBbpMediaPlayer());
            // A non-zero return resets the wrapper before failing. The catch block below then
            // reports that failure as the generic create error.
            int ret = initPlayer(context, dataSource.getCount());
            if (ret != 0) {
                this.reset();
                throw new CreateException(1100, "init qplayer error");
            }
            configurePlayer(dataSource);
            return this;
        } catch (Exception e) {
            throw new CreateException(1100, "create qplayer error");
        }
    }


    @Override
    public void open(MediaResolver params, PlaybackOptions config) throws LException {
        try {
            this.dataSource = (MultiSource) params.resolve(config);
            urls = dataSource.getUrls();
            this.config = config;
            // url is taken from this second resolve, stored in a local that shadows the field
            // assigned above.
            MultiSource dataSource = (MultiSource) params.resolve(config);
            // The engine's video uuid parameter (BBPLAY_PID_VIDEO_UUID) names the video.
            setObjectParam(285212677, 0, params.getName());
            url = dataSource.getUrl();
            // Only a LiveResolver that reports isLive uses the first open mode. Any other resolver
            // uses the second.
            if (params instanceof LiveResolver && ((LiveResolver) params).isLive()) {
                openSource(url, 134217728);
            } else {
                openSource(url, 67108864);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new InitException(2000, "setDataSource or prepareAsync error");
        }
    }

    @Override
    public String getCodecName() {
        // Null until open has succeeded in setting url.
        return url;
    }

    @Override
    protected int onEvent2(int nID, int arg1, int arg2, Object obj) {

        // Every event is dropped, returning 0, while isPlaying() is false.
        if (!isPlaying()) {
            return 0;
        }

        int nRet = 0;
        if (nID == 369098753) {
            logMessage("BBP_MSG_PLAY_OPEN_DONE");
            notifyPrepared();
        } else if (nID == 354418691) {
            logMessage("BBP_MSG_SNKV_NEW_FORMAT");
            notifyVideoSizeChanged(arg1, arg2, 0, 0);
        } else if (nID == 369098754) {
            // Open failures are logged only when proxied is set, and are then passed on to
            // dispatchNativeEvent.
            if (proxied) {
                logMessage("BBP_MSG_PLAY_OPEN_FAILED,CODE=" + Integer.toHexString(arg1));
            }
            dispatchNativeEvent(arg1, arg2, obj);
        } else if (nID == 369098759) {
            logMessage("BBP_MSG_PLAY_COMPLETE");
            notifyCompletion();
        } else if (nID == 369098757 || nID == 369098758) {
            logMessage("BBP_MSG_PLAY_SEEK_DONE||BBP_MSG_PLAY_SEEK_FAILED");
            // The two seek IDs share one branch. success is true only for the one logged first,
            // SEEK_DONE.
            notifySeekComplete(nID == 369098757);
        } else if (nID == 369098761) {
            logMessage("BBP_MSG_PLAY_DURATION");
        } else if (nID == 285212752) {
            logMessage("BBP_MSG_HTTP_DISCONNECTED");
        } else if (nID == 285212753) {
            logMessage("BBP_MSG_HTTP_RECONNECT_FAILED");
        } else if (nID == 285212754) {
            logMessage("BBP_MSG_HTTP_RECONNECT_SUCESS");
        } else if (nID == 354418689) {
            logMessage("BBP_MSG_SNKV_FIRST_FRAME");
        } else if (nID == 285278214) {
            logMessage("BBP_MSG_RTMP_METADATA");
        } else if (nID == 369098767) {
            notifyExtraValue(arg1);
        } else if (nID != 285212720 && nID != 285212721) {
            if (proxied) {
                logMessage("nID=" + Integer.toHexString(nID));
            }
        }
        return nRet;
    }

    private void logMessage(String message) {
        if (proxied) {
            Log.d("BPlayerWrap", "msg=" + message);
        }
    }

    private void dispatchNativeEvent(int code, int extra, Object obj) {
        // Codes from -2147483647 to -2108686336 inclusive, and 0, are packed into extras and sent
        // as extra event 1. Any other code is reported as an error. For example, -2147483647
        // becomes an extra, while -1 lies above the range and becomes an error.
        if (code >= -2147483647 && code <= -2108686336
                || code == 0) {
            extras.clear();
            extras.putInt("native_key_1", code);
            extras.putInt("native_key_2", extra);
            String payload = "";
            // A payload that is not a String is sent as the empty string.
            if (obj instanceof String) {
                payload = (String) obj;
            }
            extras.putString("native_key_obj", payload);
            notifyExtra(1, extras);
        } else {
            notifyError(code, extra);
        }
    }

    private void configurePlayer(MultiSource dataSource) {
        String strIFP = Environment.getExternalStorageDirectory().getPath() + "/BBPlayer/PDFile";
        setIntParam(285212673, 10001);
        setObjectParam(285212674, 0, PlaybackOptions.defaultTitle);
        setObjectParam(285212675, 0, PlaybackOptions.defaultSubtitle);
        setIntParam(285212676, 1);
        setLongParam(285212721, 1, 0L);
        try {
            // When the default subtitle splits on dots into exactly three parts, the param is set
            // to 3. An exception here, such as a null subtitle, sets it to 2. Any other shape
            // leaves it unset.
            if (PlaybackOptions.defaultSubtitle.split("\\.").length == 3) {
                setLongParam(285212689, 3, 0L);
            }
        } catch (Exception e) {
            setLongParam(285212689, 2, 0L);
        }
        // The subtitle URL is applied only when config exists and has a non-empty subtitleUrl.
        if (config != null && !TextUtils.isEmpty(config.subtitleUrl)) {
            setParam(285212697, 0, 0L, config.subtitleUrl);
        }
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void reset() {
        // Nothing is reset, and the context is kept, while isPlaying() is false.
        if (isPlaying()) {
            super.reset();
            context = null;
        }
    }

}
