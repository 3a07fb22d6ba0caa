/*
 * Callback receiving progress as a long time value, then a finish notice.
 */
package app.common;

public interface TimeListener {

    void onProgress(long currentTime);

    void onFinished();
}
