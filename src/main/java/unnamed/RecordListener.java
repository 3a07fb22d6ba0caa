/*
 * Receives a recorder's start signal and per-frame timing values.
 */
package unnamed;

public interface RecordListener {
	void onStarted();

	void onFrame(long timeUsed);
}
