/*
 * Base node of a chain of responsibility for player lifecycle events. Each default callback
 * forwards the same event to next, and subclasses call super first, so an event entering at the
 * head reaches every adapter in order. attach also passes the context and params down the chain.
 * Adapters find their siblings by scanning forward from themselves with findAdapter, so a sibling
 * is found only if it sits later in the chain.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;

import com.evsavo.player.core.codec.base.MediaPlayerControl;

public abstract class BaseAdapter<T extends MediaResolver> {
    protected Context context;

    protected T params;
    protected BaseAdapter next;
    protected String logTag;

    protected void attach(Context context, T params) {
        this.context = context;
        this.params = params;
        try {
            // The log tag is the simple class name plus a colon, followed by the params name when
            // params exist; any failure is printed and ignored.
            buildLogTag(getClass().getSimpleName() + ":");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (next != null) {
            // Recursing here means every downstream adapter is attached before a subclass's own
            // attach body continues after super.attach.
            next.attach(context, this.params);
        }
    }

    public void onStart(boolean isLegal) {
        if (next != null) {
            next.onStart(isLegal);
        }
    }

    public void onPause(boolean isLegal) {
        if (next != null) {
            next.onPause(isLegal);
        }
    }

    public void onProgress(boolean isLegal, long duration, long position) {
        if (next != null) {
            next.onProgress(isLegal, duration, position);
        }
    }

    public void onPrepared(MediaPlayerControl mp) {
        if (next != null) {
            next.onPrepared(mp);
        }
    }

    public void onSeek(MediaPlayerControl mp, boolean isLegal) {
        if (next != null) {
            next.onSeek(mp, isLegal);
        }
    }

    public void onBufferingUpdate(MediaPlayerControl mp, int percent, int second) {
        if (next != null) {
            next.onBufferingUpdate(mp, percent, second);
        }
    }

    public void onError(int where, MediaPlayerControl mp) {
        if (next != null) {
            next.onError(where, mp);
        }
    }

    public boolean onNativeInvoke(int what, int arg1, Bundle bundle) {
        if (next != null) {
            // Returns the result of the first adapter that answers, or false once the chain ends.
            return next.onNativeInvoke(what, arg1, bundle);
        }
        return false;
    }

    public void onPlayerEvent(int nativeEvent, long pts) {
        if (next != null) {
            next.onPlayerEvent(nativeEvent, pts);
        }
    }

    public void release() {
        if (next != null) {
            next.release();
        }
    }

    public PlaybackCallback getCallback() {
        // The callback comes from the first PlayerAdapter after this one; PlayerAdapter overrides
        // this to read its media context directly.
        PlayerAdapter adapter = getPlayerAdapter();
        if (adapter != null) {
            return adapter.getCallback();
        }
        return null;
    }

    public StatsAdapter getReportAdapter() {
        return findAdapter(StatsAdapter.class);
    }

    public PlayerAdapter getPlayerAdapter() {
        return findAdapter(PlayerAdapter.class);
    }

    /**
     * Recurses along next links and returns the first adapter whose class is adapterCls or a
     * subclass of it. This adapter itself is never checked, and null is returned when none matches
     * or an exception is caught.
     */
    protected final <F extends BaseAdapter> F findAdapter(Class<F> adapterCls) {
        try {
            if (this.next != null) {
                if (adapterCls.isAssignableFrom(this.next.getClass())) {
                    return (F) this.next;
                }
                return (F) this.next.findAdapter(adapterCls);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void buildLogTag(String prefix) {
        try {
            if (this.params != null) {
                logTag = this.params.getName();
                logTag = prefix + logTag;
            } else {
                logTag = prefix;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this rather than the new next adapter.
     */
    final BaseAdapter setNext(BaseAdapter adapter) {
        this.next = adapter;
        return this;
    }
}
