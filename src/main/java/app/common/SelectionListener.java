/*
 * Called after the media grid adds or removes a selected item.
 */
package app.common;

public interface SelectionListener {
    void onSelectionChanged();
}
