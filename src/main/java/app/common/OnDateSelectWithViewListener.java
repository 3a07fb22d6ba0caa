/*
 * Callback that takes a Date and a View; TimePickerBuilder stores it as timeSelectListener.
 */
package app.common;

import android.view.View;

import java.util.Date;

public interface OnDateSelectWithViewListener {
    void onDateSelect(Date date, View v);
}
