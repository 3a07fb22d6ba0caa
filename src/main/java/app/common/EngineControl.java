/*
 * Basic engine controls: mute, work mode, preview start, stop and a state code.
 */
package app.common;

public interface EngineControl {
    void setMuted(boolean value);

    void setWorkMode(int value);

    void startPreview();

    void stop();

    int getState();

}
