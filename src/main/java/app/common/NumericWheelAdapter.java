/*
 * Shows the inclusive integer range from startValue to endValue as wheel items, working each value
 * out when it is asked for.
 */
package app.common;

public class NumericWheelAdapter implements WheelAdapter {

    private int startValue;
    private int endValue;

    public NumericWheelAdapter(int startValue, int endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Example: the range 1 to 12 gives 12 items, index 0 returns 1 and index 11 returns
            // 12.
            return this.startValue + index;
        }
        // An index out of range returns 0, which looks the same as a real item when the range
        // contains 0.
        return 0;
    }

    @Override
    public int getItemsCount() {
        return endValue - startValue + 1;
    }
}
