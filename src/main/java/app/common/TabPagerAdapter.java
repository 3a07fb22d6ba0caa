package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab count comes from titles, not pageViews, so pageViews needs at least that many views.
 */
public class TabPagerAdapter extends androidx.viewpager.widget.a {
    private Context context;
    private List<View> pageViews;
    private List<String> titles;

    int tabMode;

    /**
     * Titles are built once here; changing tabMode later does not rebuild them.
     */
    public TabPagerAdapter(Context context, List<View> pageViews, int tabMode) {
        this.context = context;
        this.pageViews = pageViews;
        this.tabMode = tabMode;
        buildTabTitles();
    }

    @Override
    public boolean a(View view, Object object) {
        // The page key is the view itself, as returned by instantiation.
        return view == object;
    }

    @Override
    public int b() {
        // tabMode 0 gives one tab (video); any other value gives two.
        return titles.size();
    }

    @Override
    public Object a(ViewGroup container, int position) {
        View addView = pageViews.get(position);
        container.addView(addView);
        return addView;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        // The view is looked up by position; the passed object is not used.
        View removeView = pageViews.get(position);
        container.removeView(removeView);
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

    private void buildTabTitles() {
        titles = new ArrayList<>();
        titles.add(getTabTitle(R.string.upper_picker_tab_video));
        if (tabMode != 0) {
            titles.add(getTabTitle(R.string.upper_picker_tab_image));
        }
    }

    private String getTabTitle(int tabId) {
        return context.getResources().getString(tabId);
    }
}
