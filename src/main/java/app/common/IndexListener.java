/*
 * Callback for a changed index or a changed start-to-end range.
 */
package app.common;

public interface IndexListener {

    void onIndexChanged(int index);

    void onRangeChanged(int start, int end);
}
