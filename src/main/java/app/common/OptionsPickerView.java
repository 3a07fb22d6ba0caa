/*
 * Shows up to three cascading wheels: options1 is the first level, options2 holds a list per
 * first-level item, and options3 a list per first and second choice. show inflates the layout,
 * styles the wheels, fills them top down and opens the dialog. Moving wheel 0 refills wheels 1 and
 * 2, and moving wheel 1 refills wheel 2, each reset to its first item. setPicker must come before
 * show.
 */
package app.common;

import android.view.LayoutInflater;

import com.bilibili.bbq.picker.wheel.view.WheelView;

import java.util.List;

/**
 * Up to three linked option wheels in a dialog, set up by OptionsPickerBuilder; the submit button
 * reports the chosen index of each level to the builder's OnOptionsSelectListener.
 */
public class OptionsPickerView<T> extends BasePickerView {
    /**
     * The inflated layout must contain all three wheel ids, since show styles every wheel.
     */
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1;
    private List<? extends List<T>> options2;
    private List<? extends List<? extends List<T>>> options3;

    public OptionsPickerView(PickerOptions config) {
        super(config);
    }

    public void setPicker(List<T> options1, List<? extends List<T>> options2, List<? extends List<? extends List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        content = LayoutInflater.from(config.context).inflate(config.layoutId, null);
        int[] ids = {R.id.options1, R.id.options2, R.id.options3};
        for (int i = 0; i < 3; i++) {
            wheels[i] = content.findViewById(ids[i]);
            wheels[i].setTextColor(config.bgColorCenter);
            // The size is scaled by scaledDensity, e.g. 16 times 2.0 gives 32.
            wheels[i].setTextSize(config.itemTextSizeSecond * config.context.getResources().getDisplayMetrics().scaledDensity);
        }
        wheels[0].setOnValueChangedListener((p, o, n) -> fill(1, 0, 0));
        wheels[1].setOnValueChangedListener((p, o, n) -> fill(2, 0, 0));
        // Fills all three levels with the first level at index 0; once wheel 0 is set, fill(1)
        // rebuilds the lower levels under the chosen first item, because their lists depend on
        // wheel 0's current item.
        fill(0, config.optionsSecond, config.optionsThird);
        wheels[0].setCurrentItem(config.optionsFirst);
        fill(1, config.optionsSecond, config.optionsThird);
        showDialog(true);
    }

    /** Fills the wheels from level down with the items under the choices above, picking second and third. */
    private void fill(int level, int second, int third) {
        List<?> items = level == 0 ? options1 : level == 1 ? get(options2, wheels[0].getCurrentItem())
                : get(get(options3, wheels[0].getCurrentItem()), wheels[1].getCurrentItem());
        // A missing list or out-of-range index gives an empty list, so each wheel still gets an
        // adapter.
        wheels[level].setAdapter(new ListWheelAdapter<>(items == null ? java.util.Collections.emptyList() : items));
        wheels[level].setCurrentItem(level == 1 ? second : level == 2 ? third : 0);
        if (level < 2) {
            fill(level + 1, second, third);
        }
    }

    /**
     * Null for a null list or an index outside it.
     */
    private static <E> E get(List<? extends E> list, int i) {
        return list != null && i >= 0 && i < list.size() ? list.get(i) : null;
    }

    @Override
    public void returnData() {
        if (config.listener != null) {
            config.listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), content);
        }
    }
}
