/*
 * Each override in this subclass of android.media.MediaPlayer only calls the superclass method
 * with the same arguments and returns its result, adding no state. An instance therefore behaves
 * exactly like a plain MediaPlayer, including its state machine. A data source is set in the idle
 * state, prepare or prepareAsync must finish before start, and release ends the object's use. No
 * call order beyond MediaPlayer's own is imposed.
 */
package app.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.DeniedByServerException;
import android.media.MediaDataSource;
import android.media.MediaDrm;
import android.media.MediaPlayer;
import android.media.MediaTimestamp;
import android.media.PlaybackParams;
import android.media.ResourceBusyException;
import android.media.SyncParams;
import android.media.UnsupportedSchemeException;
import android.media.VolumeShaper;
import android.net.Uri;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MediaPlayerWrapper extends MediaPlayer {

	/**
	 * Replaces any display set earlier; passing null detaches the video output.
	 */
	@Override
	public void setDisplay(SurfaceHolder sh) {
		super.setDisplay(sh);
	}

	@Override
	public void setSurface(Surface surface) {
		super.setSurface(surface);
	}

	/**
	 * The scaling mode only applies when a video rendering surface is set.
	 */
	@Override
	public void setVideoScalingMode(int mode) {
		super.setVideoScalingMode(mode);
	}

	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
		super.setDataSource(context, uri);
	}

	/**
	 * The headers and cookies are sent with the HTTP request for the URI.
	 */
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies)
			throws IOException {
		super.setDataSource(context, uri, headers, cookies);
	}

	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
		super.setDataSource(context, uri, headers);
	}

	@Override
	public void setDataSource(String path)
			throws IOException, IllegalArgumentException, IllegalStateException, SecurityException {
		super.setDataSource(path);
	}

	@Override
	public void setDataSource(AssetFileDescriptor afd)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(afd);
	}

	/**
	 * The caller keeps ownership of the descriptor and may close it once the call returns.
	 */
	@Override
	public void setDataSource(FileDescriptor fd)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd);
	}

	/**
	 * Only the given byte range is read, so several media stored in one file can each be played by
	 * offset and length.
	 */
	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd, offset, length);
	}

	@Override
	public void setDataSource(MediaDataSource dataSource) throws IllegalArgumentException, IllegalStateException {
		super.setDataSource(dataSource);
	}

	/**
	 * Blocks the calling thread until the source is ready, which matters for network sources;
	 * prepareAsync returns at once and signals readiness through the OnPreparedListener.
	 */
	@Override
	public void prepare() throws IOException, IllegalStateException {
		super.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
	}

	/**
	 * After stop, the player must be prepared again before start works.
	 */
	@Override
	public void stop() throws IllegalStateException {
		super.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
	}

	@Override
	public VolumeShaper createVolumeShaper(VolumeShaper.Configuration configuration) {
		return super.createVolumeShaper(configuration);
	}

	@Override
	public boolean setPreferredDevice(AudioDeviceInfo deviceInfo) {
		return super.setPreferredDevice(deviceInfo);
	}

	@Override
	public AudioDeviceInfo getPreferredDevice() {
		return super.getPreferredDevice();
	}

	@Override
	public AudioDeviceInfo getRoutedDevice() {
		return super.getRoutedDevice();
	}

	@Override
	public void addOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener, Handler handler) {
		super.addOnRoutingChangedListener(listener, handler);
	}

	@Override
	public void removeOnRoutingChangedListener(AudioRouting.OnRoutingChangedListener listener) {
		super.removeOnRoutingChangedListener(listener);
	}

	/**
	 * Holding the wake lock requires the WAKE_LOCK permission.
	 */
	@Override
	public void setWakeMode(Context context, int mode) {
		super.setWakeMode(context, mode);
	}

	/**
	 * Works only when a SurfaceHolder was given to setDisplay, and needs no wake-lock permission.
	 */
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		super.setScreenOnWhilePlaying(screenOn);
	}

	@Override
	public int getVideoWidth() {
		return super.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return super.getVideoHeight();
	}

	@Override
	public PersistableBundle getMetrics() {
		return super.getMetrics();
	}

	/**
	 * Reports whether playback is running, not merely whether media is loaded.
	 */
	@Override
	public boolean isPlaying() {
		return super.isPlaying();
	}

	@Override
	public void setPlaybackParams(PlaybackParams params) {
		super.setPlaybackParams(params);
	}

	@Override
	public PlaybackParams getPlaybackParams() {
		return super.getPlaybackParams();
	}

	@Override
	public void setSyncParams(SyncParams params) {
		super.setSyncParams(params);
	}

	@Override
	public SyncParams getSyncParams() {
		return super.getSyncParams();
	}

	/**
	 * The mode chooses between seeking to the exact frame and snapping to a nearby sync frame,
	 * trading precision for speed.
	 */
	@Override
	public void seekTo(long msec, int mode) {
		super.seekTo(msec, mode);
	}

	/**
	 * Behaves like the two-argument form with the previous-sync mode.
	 */
	@Override
	public void seekTo(int msec) throws IllegalStateException {
		super.seekTo(msec);
	}

	@Override
	public MediaTimestamp getTimestamp() {
		return super.getTimestamp();
	}

	/**
	 * Position and duration are int milliseconds, so the largest value, 2147483647 ms, is about
	 * 24.8 days.
	 */
	@Override
	public int getCurrentPosition() {
		return super.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return super.getDuration();
	}

	/**
	 * The next player must already be prepared; it starts when this one completes, for gapless
	 * playback.
	 */
	@Override
	public void setNextMediaPlayer(MediaPlayer next) {
		super.setNextMediaPlayer(next);
	}

	/**
	 * Frees native resources; no other method may be called afterwards, so a new instance is
	 * needed.
	 */
	@Override
	public void release() {
		super.release();
	}

	/**
	 * Returns the player to idle while keeping it usable, so setDataSource and prepare can follow.
	 */
	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Takes effect only if called before prepare.
	 */
	@Override
	public void setAudioStreamType(int streamtype) {
		super.setAudioStreamType(streamtype);
	}

	@Override
	public void setAudioAttributes(AudioAttributes attributes) throws IllegalArgumentException {
		super.setAudioAttributes(attributes);
	}

	@Override
	public void setLooping(boolean looping) {
		super.setLooping(looping);
	}

	@Override
	public boolean isLooping() {
		return super.isLooping();
	}

	/**
	 * Each channel takes a linear scalar from 0.0 for silence to 1.0 for full volume.
	 */
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		super.setVolume(leftVolume, rightVolume);
	}

	/**
	 * Must be called before setDataSource.
	 */
	@Override
	public void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {
		super.setAudioSessionId(sessionId);
	}

	@Override
	public int getAudioSessionId() {
		return super.getAudioSessionId();
	}

	@Override
	public void attachAuxEffect(int effectId) {
		super.attachAuxEffect(effectId);
	}

	/**
	 * The level is a linear scalar from 0.0 to 1.0 for the effect given to attachAuxEffect.
	 */
	@Override
	public void setAuxEffectSendLevel(float level) {
		super.setAuxEffectSendLevel(level);
	}

	/**
	 * Indices passed to selectTrack, deselectTrack and getSelectedTrack refer to positions in this
	 * array.
	 */
	@Override
	public TrackInfo[] getTrackInfo() throws IllegalStateException {
		return super.getTrackInfo();
	}

	/**
	 * Adds an external timed-text file whose MIME type must be a supported subtitle type, such as
	 * SubRip.
	 */
	@Override
	public void addTimedTextSource(String path, String mimeType)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.addTimedTextSource(path, mimeType);
	}

	@Override
	public void addTimedTextSource(Context context, Uri uri, String mimeType)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.addTimedTextSource(context, uri, mimeType);
	}

	@Override
	public void addTimedTextSource(FileDescriptor fd, String mimeType)
			throws IllegalArgumentException, IllegalStateException {
		super.addTimedTextSource(fd, mimeType);
	}

	@Override
	public void addTimedTextSource(FileDescriptor fd, long offset, long length, String mimeType)
			throws IllegalArgumentException, IllegalStateException {
		super.addTimedTextSource(fd, offset, length, mimeType);
	}

	@Override
	public int getSelectedTrack(int trackType) throws IllegalStateException {
		return super.getSelectedTrack(trackType);
	}

	@Override
	public void selectTrack(int index) throws IllegalStateException {
		super.selectTrack(index);
	}

	@Override
	public void deselectTrack(int index) throws IllegalStateException {
		super.deselectTrack(index);
	}

	/**
	 * Runs only when the garbage collector reclaims the object; calling release frees native
	 * resources without waiting for that.
	 */
	@Override
	protected void finalize() {
		super.finalize();
	}

	/**
	 * Each listener setter replaces the previous listener of its kind, and passing null removes
	 * it.
	 */
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		super.setOnPreparedListener(listener);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		super.setOnCompletionListener(listener);
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		super.setOnBufferingUpdateListener(listener);
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		super.setOnSeekCompleteListener(listener);
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		super.setOnVideoSizeChangedListener(listener);
	}

	@Override
	public void setOnTimedTextListener(OnTimedTextListener listener) {
		super.setOnTimedTextListener(listener);
	}

	/**
	 * The Handler overloads deliver callbacks on that handler's thread.
	 */
	@Override
	public void setOnSubtitleDataListener(OnSubtitleDataListener listener, Handler handler) {
		super.setOnSubtitleDataListener(listener, handler);
	}

	@Override
	public void setOnSubtitleDataListener(OnSubtitleDataListener listener) {
		super.setOnSubtitleDataListener(listener);
	}

	@Override
	public void clearOnSubtitleDataListener() {
		super.clearOnSubtitleDataListener();
	}

	@Override
	public void setOnMediaTimeDiscontinuityListener(OnMediaTimeDiscontinuityListener listener, Handler handler) {
		super.setOnMediaTimeDiscontinuityListener(listener, handler);
	}

	@Override
	public void setOnMediaTimeDiscontinuityListener(OnMediaTimeDiscontinuityListener listener) {
		super.setOnMediaTimeDiscontinuityListener(listener);
	}

	@Override
	public void clearOnMediaTimeDiscontinuityListener() {
		super.clearOnMediaTimeDiscontinuityListener();
	}

	@Override
	public void setOnTimedMetaDataAvailableListener(OnTimedMetaDataAvailableListener listener) {
		super.setOnTimedMetaDataAvailableListener(listener);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		super.setOnErrorListener(listener);
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		super.setOnInfoListener(listener);
	}

	@Override
	public void setOnDrmConfigHelper(OnDrmConfigHelper listener) {
		super.setOnDrmConfigHelper(listener);
	}

	@Override
	public void setOnDrmInfoListener(OnDrmInfoListener listener) {
		super.setOnDrmInfoListener(listener);
	}

	@Override
	public void setOnDrmInfoListener(OnDrmInfoListener listener, Handler handler) {
		super.setOnDrmInfoListener(listener, handler);
	}

	@Override
	public void setOnDrmPreparedListener(OnDrmPreparedListener listener) {
		super.setOnDrmPreparedListener(listener);
	}

	@Override
	public void setOnDrmPreparedListener(OnDrmPreparedListener listener, Handler handler) {
		super.setOnDrmPreparedListener(listener, handler);
	}

	@Override
	public MediaPlayer.DrmInfo getDrmInfo() {
		return super.getDrmInfo();
	}

	/**
	 * DRM follows its own order: after the data source is set and before prepare, prepareDrm
	 * readies the scheme. getKeyRequest and provideKeyResponse then exchange keys with a license
	 * server, and releaseDrm ends the session.
	 */
	@Override
	public void prepareDrm(UUID uuid)
			throws ProvisioningNetworkErrorException, ProvisioningServerErrorException, ResourceBusyException, UnsupportedSchemeException {
		super.prepareDrm(uuid);
	}

	@Override
	public void releaseDrm() throws NoDrmSchemeException {
		super.releaseDrm();
	}

	@Override
	public MediaDrm.KeyRequest getKeyRequest(byte[] keySetId, byte[] initData, String mimeType, int keyType, Map<String, String> optionalParameters) throws NoDrmSchemeException {
		return super.getKeyRequest(keySetId, initData, mimeType, keyType, optionalParameters);
	}

	/**
	 * For offline keys this returns a key set id, which restoreKeys can later reload.
	 */
	@Override
	public byte[] provideKeyResponse(byte[] keySetId, byte[] response) throws DeniedByServerException, NoDrmSchemeException {
		return super.provideKeyResponse(keySetId, response);
	}

	@Override
	public void restoreKeys(byte[] keySetId) throws NoDrmSchemeException {
		super.restoreKeys(keySetId);
	}

	@Override
	public String getDrmPropertyString(String propertyName) throws NoDrmSchemeException {
		return super.getDrmPropertyString(propertyName);
	}

	@Override
	public void setDrmPropertyString(String propertyName, String value) throws NoDrmSchemeException {
		super.setDrmPropertyString(propertyName, value);
	}
}
