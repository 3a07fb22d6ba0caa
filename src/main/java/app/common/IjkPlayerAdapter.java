/*
 * Adapts an IjkMediaPlayer to the BasePlayer interface in both directions. Most control calls run
 * BasePlayer's own version first and then forward to the wrapped player if one is attached. The
 * player's callbacks come back through listener fields that call BasePlayer's notify methods.
 * setPlayer registers those listeners, and resetListeners removes them before release or reset
 * frees the player and clears the field. isPlaying only reports whether a player is attached, and
 * every accessor returns a fixed default while none is.
 */
package app.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evsavo.player.core.codec.base.BasePlayer;
import com.evsavo.player.core.codec.base.TimedText2;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IjkPlayerAdapter extends BasePlayer {
	IjkMediaPlayer player;

	public IjkPlayerAdapter(IjkMediaPlayer player) {
		setPlayer(player);
	}

	protected void setPlayer(IjkMediaPlayer player) {
		// Replacing a different player releases the old one through reset. Setting the same
		// instance keeps it and re-registers the listeners.
		if (this.player != null && this.player != player) {
			reset();
		}
		this.player = player;
		if (!this.isPlaying()) return;
		// The listener fields below are initialized before the constructor body calls this method,
		// so none of the values registered here is null.
		this.player.setOnPreparedListener(ijkPreparedListener);
		this.player.setOnCompletionListener(ijkCompletionListener);
		this.player.setOnBufferingUpdateListener(ijkBufferingListener);
		this.player.setOnSeekCompleteListener(ijkSeekCompleteListener);
		this.player.setOnVideoSizeChangedListener(ijkVideoSizeListener);
		this.player.setOnErrorListener(ijkErrorListener);
		this.player.setOnInfoListener(ijkInfoListener);
		this.player.setOnTimedTextListener(ijkTimedTextListener);
		this.player.setOnNativeInvokeListener(nativeInvokeListener);
	}

	private IMediaPlayer.OnPreparedListener ijkPreparedListener = (mp) -> onPrepared(mp);

	private void onPrepared(IMediaPlayer mp) {
		notifyPrepared();
	}

	private IMediaPlayer.OnCompletionListener ijkCompletionListener = (mp) -> onCompletion(mp);

	private void onCompletion(IMediaPlayer mp) {
		notifyCompletion();
	}

	private IMediaPlayer.OnBufferingUpdateListener ijkBufferingListener = (mp, percent) -> onBufferingUpdate(mp, percent);

	/**
	 * Last percentage from the buffering callback, returned by getBufferPercent; it starts at 0
	 * and changes only when the player reports.
	 */
	private int bufferPercent;

	private void onBufferingUpdate(IMediaPlayer mp, int percent) {
		bufferPercent = percent;
		notifyBufferingUpdate(percent);
	}

	private IMediaPlayer.OnSeekCompleteListener ijkSeekCompleteListener = (mp) -> onSeekComplete(mp);

	private void onSeekComplete(IMediaPlayer mp) {
		// Every seek completion is reported as successful, because the callback carries no result.
		notifySeekComplete(true);
	}

	private IMediaPlayer.OnVideoSizeChangedListener ijkVideoSizeListener = (mp, width, height, sar_num, sar_den) -> onVideoSizeChanged(mp, width, height, sar_num, sar_den);

	private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
		notifyVideoSizeChanged(width, height, sar_num, sar_den);
	}

	private IMediaPlayer.OnErrorListener ijkErrorListener = (mp, what, extra) -> onError(mp, what, extra);

	private boolean onError(IMediaPlayer mp, int what, int extra) {
		return notifyError(what, extra);
	}

	/**
	 * Returns false for every info event and forwards none of them to BasePlayer.
	 */
	private IMediaPlayer.OnInfoListener ijkInfoListener = new IMediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			return false;
		}
	};
	private IMediaPlayer.OnTimedTextListener ijkTimedTextListener = (mp, text) -> onTimedText(mp, text);

	private void onTimedText(IMediaPlayer mp, IjkTimedText text) {
		// Copies bounds and text into a TimedText2; a null text is passed on as null.
		notifyTimedText(text != null ? new TimedText2(text.getBounds(), text.getText()) : null);
	}

	private IjkMediaPlayer.OnNativeInvokeListener nativeInvokeListener = (what, bundle) -> onNativeInvoke(what, bundle);

	private boolean onNativeInvoke(int what, Bundle bundle) {
		// The result of notifyExtra is returned to the player as the handled flag.
		return notifyExtra(what, bundle);
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		super.setDisplay(sh);
		if (isPlaying()) {
			player.setDisplay(sh);
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(context, uri);
		if (isPlaying()) {
			player.setDataSource(context, uri);
		}
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		super.setDataSource(path);
		if (isPlaying()) {
			player.setDataSource(path);
		}
	}

	/**
	 * Unlike the other source setters, this skips BasePlayer and goes only to the wrapped player;
	 * without one it does nothing.
	 */
	public void setDataSourceBase64(String base64) {
		if (isPlaying()) {
			player.setDataSourceBase64(base64);
		}

	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
		if (isPlaying()) {
			player.prepareAsync();
		}
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		if (isPlaying()) {
			player.start();
		}

	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		if (isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void release() throws IllegalStateException {
		// Listeners are detached before the player is released. The field is then cleared, so
		// later calls fall back to defaults until setPlayer attaches a new player.
		super.release();
		if (isPlaying()) {
			resetListeners();
			player.release();
			player = null;
		}
	}

	@Override
	public void setLooping(boolean looping) {
		super.setLooping(looping);
		if (isPlaying()) {
			player.setLooping(looping);
		}
	}

	@Override
	public int getVideoWidth() {
		if (isPlaying()) {
			return player.getVideoWidth();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (isPlaying()) {
			return player.getVideoHeight();
		}
		return 0;

	}

	/**
	 * Seeking with no player is silently ignored.
	 */
	@Override
	public void seekTo(long msec) throws IllegalStateException {
		if (isPlaying()) {
			player.seekTo(msec);
		}
	}

	@Override
	public long getCurrentPosition() {
		if (isPlaying()) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (isPlaying()) {
			return player.getDuration();
		}
		return 0;
	}

	@Override
	public void reset() {
		// Performs the same teardown as release.
		super.reset();
		if (isPlaying()) {
			resetListeners();
			player.release();
			player = null;
		}
	}

	/**
	 * Calls the player's own resetListeners and then also sets each of the nine listeners to null
	 * one by one.
	 */
	public void resetListeners() {
		if (isPlaying()) {
			player.resetListeners();
			player.setOnPreparedListener(null);
			player.setOnCompletionListener(null);
			player.setOnBufferingUpdateListener(null);
			player.setOnSeekCompleteListener(null);
			player.setOnVideoSizeChangedListener(null);
			player.setOnErrorListener(null);
			player.setOnInfoListener(null);
			player.setOnTimedTextListener(null);
			player.setOnNativeInvokeListener(null);
		}
	}

	@Override
	public void stop() {
		// Stop maps to the player's reset, which returns it to the idle state while it stays
		// attached. A new data source and prepare are then needed before playing again.
		super.stop();
		if (isPlaying()) {
			player.reset();
		}
	}

	@Override
	public void setAudioStreamType(int streamType) {
		// Goes only to the wrapped player; BasePlayer's version is not called.
		if (isPlaying()) {
			player.setAudioStreamType(streamType);
		}
	}

	@Override
	public int getBufferPercent() {
		// Returns the cached value instead of querying the player; with no player it returns 1, as
		// getAudioSessionId does.
		if (isPlaying()) {
			return bufferPercent;
		}
		return 1;
	}

	@Override
	public int getAudioSessionId() {
		if (isPlaying()) {
			return player.getAudioSessionId();
		}
		return 1;
	}

	@Override
	public void setSurface(Surface surface) {
		super.setSurface(surface);
		if (isPlaying()) {
			player.setSurface(surface);
		}
	}

	@Override
	public boolean isPlaying() {
		return player != null;
	}
}
