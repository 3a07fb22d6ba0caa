/*
 * Supplies the per-frame scroll step and the base speed behind it.
 */
package app.common;

public interface DanmakuSpeedProvider {
    float getSpeedPerFrame();

    float getBaseSpeed();
}
