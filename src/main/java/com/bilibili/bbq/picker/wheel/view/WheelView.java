/*
 * Wraps NumberPicker: setAdapter turns the adapter's items into display names and a 0..n-1 range,
 * and the current item is simply the picker's value.
 */
package com.bilibili.bbq.picker.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Objects;

import app.common.NamedItem;
import app.common.WheelAdapter;

/**
 * One wheel of the pickers: shows the items of a WheelAdapter (a NamedItem by its name) and keeps the
 * chosen index.
 */
public class WheelView extends NumberPicker {

    public enum DividerType {
        FILL, WRAP
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // At least one slot: a null or empty adapter shows a single empty name with the range
        // 0..0.
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = adapter.getItem(i);
            names[i] = item instanceof NamedItem ? Objects.toString(((NamedItem) item).getName(), "") : String.valueOf(item);
        }
        // The old names are cleared before the range changes, so the picker never pairs the new
        // range with the old array; the new names are set last.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
    }

    public void setCurrentItem(int index) {
        // Clamped into range: with five items, 7 selects 4 and -1 selects 0.
        setValue(Math.max(0, Math.min(index, getMaxValue())));
    }

    public int getCurrentItem() {
        return getValue();
    }
}
