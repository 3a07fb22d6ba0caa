/*
 * Declares a single callback that receives one value typed as Object.
 */
package app.common;

public interface OnValueListener {
    void onValue(Object value);
}
