// Stand-in for Android-PickerView (com.contrarywind): a date picker in a dialog. The app's custom layout
// is shown with a DatePicker in its "timepicker" container (or below it); returnData() reports the date.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    public Calendar date, start, end;
    public int layoutRes;
    public CustomListener customListener;
    private Dialog dialog;
    private DatePicker picker;
    private View content;

    public TimePickerView(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        Calendar d = date != null ? date : Calendar.getInstance();
        picker = new DatePicker(context);
        picker.init(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH), null);
        if (start != null) picker.setMinDate(start.getTimeInMillis());
        if (end != null) picker.setMaxDate(end.getTimeInMillis());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup holder = root;
        if (layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(layoutRes, root, false);
            root.addView(content);
            int id = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
            View slot = id != 0 ? content.findViewById(id) : null;
            if (slot instanceof ViewGroup) holder = (ViewGroup) slot;
            if (customListener != null) customListener.customLayout(content);
        }
        holder.addView(picker);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Reports the picked date to the select listener. */
    public void returnData() {
        if (picker == null || listener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        listener.onTimeSelect(c.getTime(), content);
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
