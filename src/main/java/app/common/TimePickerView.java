package app.common;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker in a dialog, set up by TimePickerBuilder: the layout of config.layoutId with the
 * date wheels in its "timepicker" container; returnData() reports the picked date.
 */
public class TimePickerView {
    private final PickerOptions config;
    private Dialog dialog;
    private DatePicker picker;
    private View content;

    public TimePickerView(PickerOptions config) {
        this.config = config;
    }

    public void show() {
        Calendar date = config.startDate != null ? config.startDate : Calendar.getInstance();
        picker = new DatePicker(config.context);
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        if (config.rangeStart != null) {
            picker.setMinDate(config.rangeStart.getTimeInMillis());
        }
        if (config.rangeEnd != null) {
            picker.setMaxDate(config.rangeEnd.getTimeInMillis());
        }
        content = LayoutInflater.from(config.context).inflate(config.layoutId, null);
        ((ViewGroup) content.findViewById(R.id.timepicker)).addView(picker);
        if (config.layoutListener != null) {
            config.layoutListener.onViewClick(content);
        } else {
            content.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            content.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        }
        dialog = new Dialog(config.context);
        dialog.setContentView(content);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Reports the picked date to the select listener. */
    public void returnData() {
        if (picker == null || config.timeSelectListener == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        config.timeSelectListener.onDateSelect(c.getTime(), content);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
