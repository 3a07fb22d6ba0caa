package unnamed;

/**
 * The camera as CameraHelper drives it through a GL renderer: the same plain device stand-in,
 * previewing into the renderer's target.
 */
public class GlCameraImpl extends LegacyCameraImpl {
}
