package app.common;

/**
 * A view that can hide what it shows (SlideLayout: its open panels).
 */
public interface Hideable {
    void hide();
}
