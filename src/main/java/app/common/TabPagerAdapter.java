/*
 * PagerAdapter with two modes chosen by the constructor. With a FragmentManager, pages holds
 * TabPage or Tab objects. Their fragments are tagged "tab:<container id>:<position>", and changes
 * are batched into one transaction committed in finishUpdate. setPrimaryItem gives menu and
 * user-visible hints to the current fragment only. Without one, views from pageViews are added and
 * removed directly, with titles built from string resources by tabMode.
 */
package app.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private Context context;
    private List<View> pageViews;
    private List<String> titles;

    /**
     * 0 gives only the video title; any other value adds the image title.
     */
    int tabMode;

    /**
     * Fragment pages (TabPage or Tab), used when the adapter is built with a FragmentManager; each
     * page's fragment is added once and then attached or detached as the pager moves.
     */
    private FragmentManager fragmentManager;
    /**
     * Entries are TabPage or Tab; getPageTitle and getFragmentAt cast anything that is not a
     * TabPage to Tab.
     */
    private final List<Object> pages = new ArrayList<>();
    /**
     * Begun lazily by transaction() and shared by all instantiate and destroy calls until
     * finishUpdate commits and clears it.
     */
    private FragmentTransaction transaction;
    /**
     * The fragment holding the hints; null until setPrimaryItem first runs.
     */
    private Fragment primary;

    public TabPagerAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        titles = new ArrayList<>();
    }

    /**
     * pageViews needs at least one view per title, since getCount is the title count while pages
     * are read from pageViews.
     */
    public TabPagerAdapter(Context context, List<View> pageViews, int tabMode) {
        this.context = context;
        this.pageViews = pageViews;
        this.tabMode = tabMode;
        buildTabTitles();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Fragment mode matches by the fragment's root view; view mode uses the view itself as the
        // key.
        if (fragmentManager != null) {
            return ((Fragment) object).getView() == view;
        }
        return view == object;
    }

    @Override
    public int getCount() {
        if (fragmentManager != null) {
            return pages.size();
        }
        return titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragmentManager != null) {
            return instantiateFragment(container, position);
        }
        View addView = pageViews.get(position);
        container.addView(addView);
        return addView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragmentManager != null) {
            // Detaching keeps the fragment in the manager under its tag, so instantiateFragment
            // can find it and attach it again.
            transaction().detach((Fragment) object);
            return;
        }
        View removeView = pageViews.get(position);
        container.removeView(removeView);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (fragmentManager != null) {
            Object page = pages.get(position);
            return page instanceof TabPage ? ((TabPage) page).title(context) : ((Tab) page).getTitle(context);
        }
        return titles.get(position);
    }

    /** Adds a page, kept in the order of the pages' positions. */
    public void addPage(TabPage page) {
        // Inserts after the leading TabPages whose position is <= the new one, stopping at the
        // first Tab. Equal positions keep insertion order, e.g. positions 1, 3 plus 2 gives 1, 2,
        // 3.
        int at = 0;
        while (at < pages.size() && pages.get(at) instanceof TabPage && ((TabPage) pages.get(at)).position() <= page.position()) {
            at++;
        }
        pages.add(at, page);
    }

    public void addTab(Tab tab) {
        // Tabs always go at the end.
        pages.add(tab);
    }

    /**
     * A TabPage whose content is not FragmentTabContent yields null.
     */
    public Fragment getFragmentAt(int position) {
        Object page = pages.get(position);
        if (page instanceof TabPage) {
            TabContent content = ((TabPage) page).content();
            return content instanceof FragmentTabContent ? ((FragmentTabContent) content).fragment() : null;
        }
        return ((Tab) page).getFragmentProvider().getFragment();
    }

    private Object instantiateFragment(ViewGroup container, int position) {
        // E.g. container id 7 and position 2 give "tab:7:2"; a later call finds the fragment again
        // by this tag.
        String tag = "tab:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getFragmentAt(position);
            transaction().add(container.getId(), fragment, tag);
        }
        // Fragments that are not primary start with both hints off; setPrimaryItem switches them
        // on for the current page.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Ignored in view mode or when this page is already primary.
        if (fragmentManager == null || object == primary) {
            return;
        }
        if (primary != null) {
            primary.setMenuVisibility(false);
            primary.setUserVisibleHint(false);
        }
        primary = (Fragment) object;
        primary.setMenuVisibility(true);
        primary.setUserVisibleHint(true);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // commitNowAllowingStateLoss applies the batched steps synchronously, even after state is
        // saved. Clearing the field makes the next batch start a new transaction.
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    /** A page given by its position, title and content. */
    public interface TabPage {
        int position();

        TabContent content();

        CharSequence title(Context context);
    }

    /** What a page shows. */
    public interface TabContent {
    }

    /** Content that is a fragment. */
    public abstract static class FragmentTabContent implements TabContent {
        public abstract Fragment fragment();
    }

    /** A tab given by its id and title, with its fragment from a provider. */
    public interface Tab {
        CharSequence getTitle(Context context);

        int getId();

        FragmentProvider getFragmentProvider();
    }

    public interface FragmentProvider {
        Fragment getFragment();
    }

    public abstract static class BaseFragmentProvider implements FragmentProvider {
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
