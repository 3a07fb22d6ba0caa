// Stand-in for Android-PickerView (com.contrarywind): up to three linked option wheels in a dialog; the
// confirm button reports the chosen index of each level.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    public int textColor;
    public int textSize;
    public int[] selected = {0, 0, 0};
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private Dialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
    }

    public void show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        root.addView(ok);
        int[] first = {0, 0, 0};
        wheels[0].setOnValueChangedListener((p, o, n) -> fill(1, first));
        wheels[1].setOnValueChangedListener((p, o, n) -> fill(2, first));
        fill(0, selected);
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.show();
    }

    /** Fills wheel level (0..2) with the items under the choices above it, picking picks[level]. */
    private void fill(int level, int[] picks) {
        List<T> items = level == 0 ? items1 : level == 1 ? get(items2, wheels[0].getValue())
                : get(get(items3, wheels[0].getValue()), wheels[1].getValue());
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) names[i] = String.valueOf(items.get(i));
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(picks[level], names.length - 1)));
        if (level < 2) fill(level + 1, picks);
    }

    private static <E> E get(List<E> list, int i) {
        return list != null && i >= 0 && i < list.size() ? list.get(i) : null;
    }

    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), null);
        }
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
