package unnamed;

/**
 * A controller that takes the preview's touches.
 */
public interface TouchHandler {
}
