/*
 * Passed by start to the controller's setPreviewSize to report success or a PipelineException.
 */
package unnamed;

public interface StartCallback {
    void onSuccess();

    void onError(PipelineException e);
}
