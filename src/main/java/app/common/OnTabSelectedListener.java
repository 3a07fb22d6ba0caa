package app.common;

/**
 * A TabSelectListener that is also told which tab a switch leaves (see NavigationPaddingBuilder).
 */
public abstract class OnTabSelectedListener implements TabSelectListener {
    public void onTabUnselected(int position) {
    }

    @Override
    public void onTabReselected(int position) {
    }
}
