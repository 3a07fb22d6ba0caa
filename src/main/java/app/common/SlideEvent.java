package app.common;

/**
 * Posted on the EventBus by SlideLayout when a panel starts dragging (2), shows (1) or hides (3).
 */
public class SlideEvent {
    /** Gravity of the panel, Gravity.TOP or Gravity.BOTTOM. */
    public final int slideIn;
    public final int action;

    public SlideEvent(int slideIn, int action) {
        this.slideIn = slideIn;
        this.action = action;
    }
}
