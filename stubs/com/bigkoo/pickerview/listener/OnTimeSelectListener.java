// Stand-in for Android-PickerView (com.contrarywind), which no registry here serves: the listener the
// date picker calls with the chosen date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
