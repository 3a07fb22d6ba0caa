/*
 * Callback interface that delivers a CameraSettings.CameraSizeListener value to onCameraEvent.
 */
package unnamed;

public interface CameraListener {

    void onCameraEvent(CameraSettings.CameraSizeListener param);
}
