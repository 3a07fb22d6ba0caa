/*
 * Controls media loading and replays player actions that arrived while they were not allowed. On
 * attach it either loads the media directly or, for non-DASH media when the FreeDataHelper check
 * on the context passes, starts a FreeDataThread that swaps each URL for one fetched from
 * FreeDataHelper and then loads. Start, pause and progress events flagged not legal are stored in
 * pendingActions and replayed: all of them on prepare, and only the stored position on the next
 * legal progress. State changes go to the chain's PlaybackCallback, and native-invoke codes are
 * answered with retry URLs or forwarded to the callback.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.evsavo.player.core.codec.base.MediaPlayerControl;
import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.QualityUrl;
import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.freedata.FreeDataHelper;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class FreeDataAdapter extends BaseAdapter<VideoParams> {
    /**
     * Key 1 holds a Boolean (true for start, false for pause) and key 2 a Long position; storing
     * again under a key replaces its value, so only the last deferred request of each kind is
     * replayed.
     */
    private SparseArray<Object> pendingActions = new SparseArray<>();
    /**
     * At most one fetch thread is kept; prepareFreeData releases the old one before starting
     * another.
     */
    FreeDataThread freeDataThread;

    @Override
    protected void attach(Context context, VideoParams params) {
        super.attach(context, params);
        // Drops actions deferred for earlier media before the new media is prepared.
        pendingActions.clear();
        prepareFreeData();
    }

    @Override
    public void onPause(boolean isLegal) {
        super.onPause(isLegal);
        Log.d(logTag, "playerPause ,isLegal:" + isLegal);
        if (!isLegal) {
            // A pause that is not legal is stored as key 1 = false and applied on prepare.
            storePending(1, false);
        } else if (getCallback() != null) {
            getCallback().onPauseRequested();
        }
    }

    @Override
    public void onStart(boolean isLegal) {
        super.onStart(isLegal);
        if (!isLegal) {
            storePending(1, true);
        } else if (getCallback() != null) {
            getCallback().onResume();
        }
    }

    @Override
    public void onPrepared(MediaPlayerControl mp) {
        super.onPrepared(mp);
        if (params != null && getPlayerAdapter() != null) {
            int startAction = params.action.getActionType();
            Log.d(logTag, "playerPrepared ,startAction:" + startAction);
            // Bit 1 of the start action means play as soon as the player is prepared.
            if ((startAction & 1) != 0) {
                getPlayerAdapter().play();
            }
        }
        // Key 2 is dispatched before key 1, so a deferred seek lands before the deferred play or
        // pause; for example a stored position 3000 and start true give seekTo(3000) and then
        // play().
        dispatchActions(2, 1);
        if (getCallback() != null) {
            getCallback().onPlayStarted();
        }
    }

    @Override
    public void onError(int where, MediaPlayerControl mp) {
        super.onError(where, mp);
        if (params == null) return;
        if (getCallback() != null) {
            getCallback().onStopped();
        }
        if (getPlayerAdapter() == null) {
            return;
        }
        // This reads getActionValue, not getActionType: bit 1 restarts with play(), otherwise bit
        // 2 reports completion and calls refreshDisplay.
        int action = params.action.getActionValue();
        if ((action & 1) != 0 && getPlayerAdapter() != null) {
            getPlayerAdapter().play();
        } else if ((action & 2) != 0) {
            if (getCallback() != null) {
                getCallback().onCompletion();
            }
            if (getPlayerAdapter() != null) {
                getPlayerAdapter().refreshDisplay();
            }
        }
    }

    @Override
    public void onProgress(boolean isLegal, long duration, long position) {
        super.onProgress(isLegal, duration, position);
        if (!isLegal) {
            // The position is stored as a boxed long and parsed back to an int when dispatched.
            storePending(2, position);
        } else {
            // A legal progress event replays only a deferred seek, not a deferred play or pause.
            dispatchActions(2);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayerControl mp, int percent, int second) {
        super.onBufferingUpdate(mp, percent, second);
        if (getCallback() != null) {
            getCallback().onBuffering();
        }
    }

    private Object takePending(int action) {
        Object as = pendingActions.get(action);
        pendingActions.remove(action);
        return as;
    }

    private void storePending(int action, Object obj) {
        pendingActions.append(action, obj);
    }

    /**
     * Synchronized on this adapter, so two dispatches do not interleave their take-and-apply
     * steps.
     */
    private synchronized void dispatchActions(int... actions) {
        for (int action : actions) {
            Object obj = takePending(action);
            switch (action) {
                case 1:
                    if (obj != null && getPlayerAdapter() != null) {
                        // The stored Boolean is parsed from its string: "true" leads to play(),
                        // any other value to pausePlayer().
                        boolean isStart = Boolean.valueOf(obj.toString());
                        Log.d(logTag, "dispatchAction ,isStart:" + isStart);
                        if (isStart) {
                            getPlayerAdapter().play();
                        } else {
                            getPlayerAdapter().pausePlayer();
                        }
                    }
                    break;
                case 2:
                    if (obj != null && getPlayerAdapter() != null) {
                        // The stored position must fit in an int for Integer.valueOf to parse it.
                        int progress = Integer.valueOf(obj.toString());
                        getPlayerAdapter().seekTo(progress);
                    }
                    break;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        pendingActions.clear();
        if (freeDataThread != null) {
            freeDataThread.release();
            freeDataThread = null;
        }
    }

    private void prepareFreeData() {
        // Without params, a later PlayerAdapter or a media resource nothing is loaded.
        if (params == null || getPlayerAdapter() == null || params.mediaResource == null) {
            return;
        }
        // When the media context holds a params pair, the thread also rewrites the URLs of those
        // extra params.
        boolean hasParamsPair = getPlayerAdapter().isLooping();
        if (!params.mediaResource.isDash() && FreeDataHelper.isUnicomCardOrder(context)) {
            if (freeDataThread != null) {
                freeDataThread.release();
                freeDataThread = null;
            }
            if (hasParamsPair) {
                freeDataThread = new FreeDataThread(params, getPlayerAdapter().getExtraParams());
            } else {
                freeDataThread = new FreeDataThread(params);
            }
            freeDataThread.start();
            // The thread calls loadMedia itself when it finishes, so the direct load below is
            // skipped.
            return;
        }
        // DASH media, or a failed FreeDataHelper check, loads the original URLs at once on this
        // thread.
        getPlayerAdapter().loadMedia();
    }

    @Override
    public boolean onNativeInvoke(int what, int arg1, Bundle extra) {
        // The event goes on to later adapters only when handleNativeInvoke returns false, which
        // happens only when a callback's onCommand returns false.
        if (!handleNativeInvoke(what, arg1, extra)) {
            return super.onNativeInvoke(what, arg1, extra);
        }
        return true;
    }

    private boolean handleNativeInvoke(int what, int arg1, Bundle bundle) {
        switch (what) {
            case 2:
                return handleNativeRetry(what, arg1, bundle);
            case 3:
                return dispatchToCallback(what, arg1, bundle);
            default:
                break;
        }
        // Unknown codes are reported as handled, so later adapters never see them.
        return true;
    }

    private boolean dispatchToCallback(int what, int arg1, Bundle bundle) {
        // Only arg1 == 1 is forwarded; any other value is treated as handled.
        if (arg1 == 1) {
            PlaybackCallback callback = getCallback();
            if (callback != null) {
                return callback.onCommand(what, bundle);
            }
        }
        return true;
    }

    private boolean handleNativeRetry(int what, int arg1, Bundle extra) {
        String url;
        switch (arg1) {
            case 65573:
            case 131079:
                // A missing counter reads as -1 and is rejected; counters 0 to 5 are served, and
                // for example 6 is logged and returns true without a URL.
                int count = extra.getInt("retry_counter", -1);
                if (count < 0 || count > 5) {
                    BLog.e(logTag, "retry too much times onNativeInvoke");
                    break;
                }
                if (params != null) {
                    MediaResource mediaRes = params.mediaResource;
                    if (mediaRes != null) {
                        List<QualityUrl> qualityUrlList = mediaRes.getQualityUrlList();
                        if (qualityUrlList.size() > 0) {
                            // segment_index picks the quality URL and defaults to 0; an index out
                            // of range leaves the bundle without a URL.
                            int index = extra.getInt("segment_index", 0);
                            if (index < 0 || index >= qualityUrlList.size()) {
                                break;
                            }
                            url = qualityUrlList.get(index).getUrl();
                            // 131079 需要改写地址
                            if (arg1 == 131079) {
                                url = params.rewriteUrl(url);
                            }
                            // The replacement address is returned to the caller under the "url"
                            // key of the same bundle.
                            extra.putString("url", url);
                            return true;
                        }
                    }
                }
                break;
            case 131075:
            case 131077:
            case 131081:
                PlaybackCallback callback = getCallback();
                if (callback != null) {
                    return callback.onCommand(what, extra);
                }
                break;
        }
        // Every path except a callback's onCommand returns true.
        return true;
    }

    private class FreeDataThread extends Thread {
        private final VideoParams params;
        private final VideoParams[] extraParams;
        /**
         * Volatile because release is called from outside this thread while run checks the flag
         * between fetches.
         */
        private volatile boolean released;

        public FreeDataThread(VideoParams params) {
            this(params, null);
        }

        public FreeDataThread(VideoParams params, VideoParams[] extraParams) {
            this.params = params;
            this.extraParams = extraParams;
            released = false;
        }

        @Override
        public void run() {
            super.run();
            try {
                // The flag is checked before and after each blocking fetch, so a released thread
                // neither changes params nor loads media.
                if (released) {
                    BLog.d(logTag, "FreeDataThread release");
                    return;
                }
                String url = FreeDataHelper.fetchFreeDataUrl(context,
                        params.mediaResource.getNormalMrl());
                if (released) {
                    BLog.d(logTag, "FreeDataThread release...");
                    return;
                }
                if (!TextUtils.isEmpty(url)) {
                    params.mediaResource.setNormalMrl(url);
                    // Only the first quality URL is replaced along with the normal MRL; an empty
                    // quality list throws, which is caught, and loading still proceeds.
                    params.mediaResource.getQualityUrlList().get(0).setUrl(url);
                }
                if (extraParams != null) {
                    for (VideoParams videoParams : extraParams) {
                        if (videoParams != null) {
                            url = FreeDataHelper.fetchFreeDataUrl(context, videoParams.mediaResource.getNormalMrl());
                            if (released) {
                                BLog.d(logTag, "FreeDataThread release...");
                                return;
                            }
                            if (!TextUtils.isEmpty(url)) {
                                videoParams.mediaResource.setNormalMrl(url);
                                videoParams.mediaResource.getQualityUrlList().get(0).setUrl(url);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed fetch keeps the original URL and still loads the media.
            if (getPlayerAdapter() != null) {
                if (!released) {
                    // The media is loaded from this background thread, not from the thread that
                    // called attach.
                    getPlayerAdapter().loadMedia();
                }
            }
        }

        public void release() {
            released = true;
        }
    }
}
