package app.common;

/**
 * A row of tabs with a selection and a badge (count or red dot) per tab.
 */
public interface TabStrip {
    void setSelect(int index);

    int getSelected();

    void setMessageNumber(int index, int number);

    void setHasMessage(int index, boolean hasMessage);

    default void setRedDotVisible(int index, boolean visible) {
        setHasMessage(index, visible);
    }

    default void setBadgeCount(int index, int count) {
        setMessageNumber(index, count);
    }
}
