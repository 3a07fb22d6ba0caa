package app.common;

/**
 * Told by TabStripLayout when a tab is picked; returning true from onTabSelected keeps the old tab.
 */
public interface TabSelectListener {
    boolean onTabSelected(int newPosition, int oldPosition);

    void onTabReselected(int position);
}
