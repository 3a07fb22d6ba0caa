package app.common;

/**
 * The items of one picker wheel (WheelView), by index.
 */
public interface WheelAdapter {
    Object getItem(int index);

    int getItemsCount();
}
