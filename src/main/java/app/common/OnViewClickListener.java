/*
 * Callback that takes a View; TimePickerBuilder.setLayoutId stores it as layoutListener.
 */
package app.common;

import android.view.View;

public interface OnViewClickListener {
    void onViewClick(View view);
}
