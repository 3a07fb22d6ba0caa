/*
 * Declares one callback, onAction, which takes no arguments and returns nothing.
 */
package app.common;

public interface OnActionListener {
    void onAction();
}
