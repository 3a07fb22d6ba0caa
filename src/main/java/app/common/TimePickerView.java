package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker in a dialog, set up by TimePickerBuilder: the layout of config.layoutId with the
 * date wheels in its "timepicker" container; returnData() reports the picked date.
 */
public class TimePickerView extends BasePickerView {
    private DatePicker picker;

    public TimePickerView(PickerOptions config) {
        super(config);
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
        }
        showDialog(config.layoutListener == null);
    }

    /** Reports the picked date to the select listener. */
    @Override
    public void returnData() {
        if (picker == null || config.timeSelectListener == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        config.timeSelectListener.onDateSelect(c.getTime(), content);
    }
}
