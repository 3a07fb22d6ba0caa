/*
 * Callback that takes three int options and a View; OptionsPickerBuilder stores it as
 * PickerOptions.listener.
 */
package app.common;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
}
