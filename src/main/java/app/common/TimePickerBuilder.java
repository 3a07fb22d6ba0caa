/*
 * Gathers time picker settings into a PickerOptions built with type 2, which selects the time
 * layout, and passes that same object to TimePickerView when build is called.
 */
package app.common;

import android.content.Context;

import java.util.Calendar;

public class TimePickerBuilder {

    private PickerOptions config;

    public TimePickerBuilder(Context context, OnDateSelectWithViewListener listener) {
        config = new PickerOptions(2);
        config.context = context;
        config.timeSelectListener = listener;
    }

    /**
     * @param type, 各列是否显示
     *
     */
    public TimePickerBuilder setCheckedFields(boolean[] type) {
        // Stores the array by reference, so if the caller edits it later, the picker configuration
        // changes too.
        config.checkedFields = type;
        return this;
    }

    /**
     * @param startDate 开始时间点
     */
    public TimePickerBuilder setStartDate(Calendar startDate) {
        config.startDate = startDate;
        return this;
    }

    public TimePickerBuilder setLayoutId(int layoutRes, OnViewClickListener listener) {
        // Replaces the layout chosen in the PickerOptions constructor and keeps the listener in
        // layoutListener next to it.
        config.layoutId = layoutRes;
        config.layoutListener = listener;
        return this;
    }

    /**
     * @param startYear 开始年
     * @param endYear   结束年
     *                  设置起始时间
     *                  设置时间的范围
     */
    public TimePickerBuilder setRange(Calendar startYear, Calendar endYear) {
        // Stores both Calendars by reference without checking their order.
        config.rangeStart = startYear;
        config.rangeEnd = endYear;
        return this;
    }

    public TimePickerBuilder setCenterLabel(boolean vertical) {
        // This sets isCenterLabel; isDialogMode is not changed.
        config.isCenterLabel = vertical;
        return this;
    }

    /**
     * 添加配置完毕后，生成TimePickerView
     */
    public TimePickerView build() {
        // Passes the builder's own PickerOptions, not a copy.
        return new TimePickerView(config);
    }
}
