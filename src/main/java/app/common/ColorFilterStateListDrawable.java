/*
 * A StateListDrawable that keeps an optional ColorFilter per added state and applies the filter of
 * whichever child is selected. addStateWithFilter stores the filter under the child's index, which
 * stateCount tracks as each addState call passes through, and selectDrawable looks that index up
 * after the superclass switches children.
 */
package app.common;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

public final class ColorFilterStateListDrawable extends StateListDrawable {

    private int selectedIndex = -1;
    /**
     * Number of states added so far, which is also the index the next added child receives.
     */
    private int stateCount = 0;
    private SparseArray<ColorFilter> colorFilters = new SparseArray<>();

    public ColorFilterStateListDrawable() {

    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        ++stateCount;
    }

    public void addStateWithFilter(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        if (colorFilter == null) {
            addState(stateSet, drawable);
            return;
        }

        // The index is captured before addState increments the count; with two states already
        // added, the third child is index 2.
        int state = stateCount;
        addState(stateSet, drawable);
        colorFilters.put(state, colorFilter);
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        if (getCurrent() != null) {
            // When the selection did not change, the stored index and its filter are kept.
            selectedIndex = changed ? index : selectedIndex;
            // An index with no stored filter yields null, which clears any earlier filter.
            setColorFilter(getColorFilter(selectedIndex));
        } else {
            selectedIndex = -1;
            setColorFilter(null);
        }
        return changed;
    }

    private ColorFilter getColorFilter(int index) {
        return colorFilters != null ? colorFilters.get(index) : null;
    }

    @Override
    public ConstantState getConstantState() {
        return super.getConstantState();
    }
}
