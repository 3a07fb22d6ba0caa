/*
 * Callback that takes three int values; PickerOptions holds it as dateListenerThreeInt.
 */
package app.common;

public interface OnThreeIntSelectListener {
    void onThreeIntSelect(int value1, int value2, int value3);
}
