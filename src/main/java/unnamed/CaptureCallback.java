/*
 * Reports whether a preview start or stop succeeded or threw a PipelineException.
 */
package unnamed;

public interface CaptureCallback {
    void onSuccess();

    void onError(PipelineException e);
}
