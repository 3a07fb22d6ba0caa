/*
 * Adapts a bbpMediaPlayer engine to the BasePlayer interface: control calls are forwarded to the
 * attached engine, and engine events reach the onEvent2 and onRevData hooks through one listener
 * object. setPlayer attaches the engine either directly or, when proxied is true, behind a dynamic
 * proxy that logs calls. The player field is the only lifecycle state: isPlaying reports just
 * whether an engine is attached, and most methods return -1 or do nothing while it is null. reset
 * detaches the listener, uninitializes the engine and clears the field, so a new engine must then
 * be set.
 */
package app.common;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.evsavo.player.core.codec.base.BasePlayer;
import com.bilibili.bbplayer.Engine.bbpBasePlayer;
import com.bilibili.bbplayer.Engine.bbpMediaPlayer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * 将bbpMediaPlayer包装为BasePlayer
 */
public class BbpPlayerAdapter extends BasePlayer {
	/**
	 * The constructor always sees false here, so the proxy path is only taken by a later setPlayer
	 * call.
	 */
	protected boolean proxied = false;

	public BbpPlayerAdapter(bbpMediaPlayer player) {
		setPlayer(player);
	}

	/**
	 * Holds the engine or its proxy; null means no engine, which every guard in this class tests
	 * through isPlaying.
	 */
	bbpBasePlayer player;
	private boolean enabled = false;

	protected void setPlayer(bbpMediaPlayer player) {
		// Switching to a different engine first tears down the current one via reset. Passing the
		// same instance skips teardown.
		if (this.player != null && this.player != player) {
			reset();
		}
		if (proxied) {
			if (player != null) {
				try {
					InvocationHandler handler = new LogInvocationHandler(player);
					// The proxy implements only the bbpBasePlayer interface and routes every call
					// through LogInvocationHandler. If creation fails, player stays null, because
					// any earlier proxy was already cleared by reset.
					this.player = (bbpBasePlayer) Proxy.newProxyInstance(bbpBasePlayer.class.getClassLoader(), new Class[]{bbpBasePlayer.class}, handler);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			this.player = player;
		}

		// Registers the shared eventListener on the attached engine. Its field initializer has
		// already run when the constructor calls this method.
		if (!isPlaying()) return;
		setEventListener(eventListener);
	}

	/**
	 * Forwards each proxied call to the real engine by reflection, logging the method name before
	 * and after under the "Bplayer" tag.
	 */
	public class LogInvocationHandler implements InvocationHandler {

		private bbpBasePlayer target;

		public LogInvocationHandler(bbpBasePlayer target) {
			this.target = target;
		}

		/**
		 * @param proxy  代理对象
		 * @param method 原对象被调用的方法
		 * @param args   方法的参数
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			Object retVal = null;
			try {
				String name = method.getName();
				// GetDuration and GetPos are left out of the log; every other method name is
				// logged.
				boolean need_log = !name.equals("GetDuration") && !name.equals("GetPos");
				if (need_log) Log.d("Bplayer", name + " start...");
				// If the target throws, the error is printed and then rethrown to the caller.
				retVal = method.invoke(target, args);
				if (need_log) Log.d("Bplayer", name + " end...");
			} catch (Exception e) {
				e.printStackTrace();
				// Reflection wraps the engine's own exception in InvocationTargetException, so the
				// cause is unwrapped. RuntimeExceptions and Errors are rethrown as they are, and
				// anything else, such as a checked exception or an IllegalAccessException, is
				// wrapped in UndeclaredThrowableException, which a proxy may throw from any
				// method.
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				if (cause instanceof Error) throw (Error) cause;
				throw new UndeclaredThrowableException(cause);
			}
			return retVal;
		}

	}

	public int initPlayer(Context context, int flags) {
		if (!isPlaying()) {
			return -1;
		}
		return player.Init(context, flags);
	}

	/**
	 * Returns -1 without an engine; otherwise opens the source with 0L as the third Open argument.
	 */
	public int openSource(String source, int flags) {
		if (!isPlaying()) {
			return -1;
		}
		return player.Open(source, flags, 0L);
	}

	@Override
	public int getVideoWidth() {
		if (!isPlaying()) return -1;
		return player.GetVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		if (!isPlaying()) return -1;
		return player.GetVideoHeight();
	}

	@Override
	public void reset() {
		// BasePlayer's reset runs first, even when no engine is attached.
		super.reset();
		if (!isPlaying()) {
			return;
		}
		// The listener is cleared before Uninit, and the field is nulled afterwards, so the
		// guarded methods return early until setPlayer attaches another engine.
		setEventListener(null);
		player.Uninit();
		player = null;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		if (isPlaying()) {
			player.Play();
		}
	}

	/**
	 * Only pauses the engine and leaves it attached; reset is the path that uninitializes and
	 * detaches it.
	 */
	@Override
	public void release() {
		if (!isPlaying()) return;
		player.Pause();
	}

	@Override
	public void pause() {
		if (!isPlaying()) {
			return;
		}
		player.Pause();
	}

	@Override
	public void stop() {
		if (!isPlaying()) {
			return;
		}
		player.Stop();
	}

	@Override
	public long getDuration() {
		if (!isPlaying()) {
			return -1;
		}
		return player.GetDuration();
	}

	@Override
	public long getCurrentPosition() {
		if (!isPlaying()) {
			return -1;
		}
		return player.GetPos();
	}

	/**
	 * Unlike the other methods, this throws IllegalStateException when no engine is attached
	 * instead of returning quietly.
	 */
	@Override
	public void seekTo(long msec) throws IllegalStateException {
		if (!isPlaying()) {
			throw new IllegalStateException("player is null");
		}
		player.SetPos(msec);
	}

	public void setEventListener(bbpBasePlayer.onEventListener listener) {
		if (!isPlaying()) {
			return;
		}
		player.setEventListener(listener);
	}

	/**
	 * value travels as the pos argument, so setIntParam(k, 5) becomes SetParam(k, 5, 0L, "").
	 */
	public int setIntParam(int key, int value) {
		return setLongParam(key, value, 0L);
	}

	/**
	 * setObjectParam(k, 2, obj) becomes SetParam(k, 2, 0L, obj).
	 */
	public int setObjectParam(int key, int pos, Object obj) {
		return setParam(key, pos, 0L, obj);
	}

	public int setLongParam(int key, int pos, long value) {
		return setParam(key, pos, value, "");
	}

	/**
	 * All three helpers above end here; returns -1 without an engine.
	 */
	public int setParam(int key, int pos, long val, Object value) {
		if (!isPlaying()) {
			return -1;
		}
		return player.SetParam(key, pos, val, value);
	}

	@Override
	public void setSurface(Surface surface) {
		if (!isPlaying()) {
			return;
		}
		player.SetView(surface, 0, 0);
	}

	@Override
	public boolean isPlaying() {
		return player != null;
	}

	/**
	 * The one listener setPlayer registers; subclasses override the hooks below instead of
	 * replacing it.
	 */
	bbpBasePlayer.onEventListener eventListener = new bbpBasePlayer.onEventListener() {
		@Override
		public int onEvent(int type, int arg1, int arg2, Object object) {
			return onEvent2(type, arg1, arg2, object);
		}

		@Override
		public int OnRevData(byte[] data, int arg1, int arg2) {
			return onRevData(data, arg1, arg2);
		}
	};

	/**
	 * Default hooks ignore the event or data and return 0.
	 */
	protected int onEvent2(int type, int arg1, int arg2, Object object) {
		return 0;
	}

	protected int onRevData(byte[] data, int arg1, int arg2) {
		return 0;
	}

}
