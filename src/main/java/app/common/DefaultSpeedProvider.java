/*
 * Base speed 200, stepped per frame as 200 / 1000 × 16 = 3.2 pixels.
 */
package app.common;

public class DefaultSpeedProvider implements DanmakuSpeedProvider {

    private final float baseSpeed = 200.0f;

    @Override
    public float getSpeedPerFrame() {
        return this.baseSpeed / 1000.0f * 16;
    }

    @Override
    public float getBaseSpeed() {
        return this.baseSpeed;
    }

}
