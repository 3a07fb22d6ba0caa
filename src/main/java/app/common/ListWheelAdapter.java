/*
 * Shows a caller's List as wheel items; the list is kept by reference, so later changes to it
 * appear in getItem and getItemsCount.
 */
package app.common;

import java.util.List;

public class ListWheelAdapter<T> implements WheelAdapter {

    private List<T> items;

    public ListWheelAdapter(List<T> dataItems) {
        items = dataItems;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        // An index out of range, such as 3 for a three-item list, returns an empty string instead
        // of throwing.
        return "";
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }
}
