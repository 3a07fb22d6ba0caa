/*
 * Shows search results in two ViewPager tabs, video at index 0 and user at index 1, each a
 * BaseSearchResultFragment that reads its query from the parent SearchFragment's box. A tab-show
 * event is sent whenever a tab is selected, and once at setup for the default video tab. The
 * current tab reloads when this fragment is shown again, and result fragments push match counts
 * into the labels through updateTabCount. resetTabs swaps in fresh result fragments for a new
 * search, and keyword serves as the page's statistics argument.
 */
package app.common;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bilibili.bbq.search.TitledFragmentAdapter;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.qing.R;
import com.google.android.material.tabs.TabLayout;

public class SearchTabsFragment extends NetworkFragment implements PageStatsProvider {
    private ViewPager viewPager;

    private TabLayout tabLayout;

    private TitledFragmentAdapter<BaseSearchResultFragment> pagerAdapter;

    /**
     * Set by SearchFragment to the from value or to "2", and returned by getArgs for statistics.
     */
    private String keyword;

    public static SearchTabsFragment newInstance()
    {
        Bundle args = new Bundle();

        SearchTabsFragment fragment = new SearchTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_layout_basic_view_pager;
    }

    @Override
    protected void onArgumentsRead(Bundle arguments) {

    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState)
    {
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        setupTabs();
    }

    private void setupTabs()
    {
        pagerAdapter = new TitledFragmentAdapter<>(getChildFragmentManager());



        VideoResultFragment videoResultFragment = VideoResultFragment.newInstance();

        pagerAdapter.addFragment(videoResultFragment, "视频");

        pagerAdapter.addFragment(UserResultFragment.newInstance(), "用户");

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the tab count, 2, so both result pages stay alive off screen and can
        // load and report counts together.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);

        // onPageSelected sends the video tab event for 0 and the user tab event for 1; onPageScrollStateChanged hides the
        // parent's keyboard.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int state) {
                if (state == 0) {
                    new TrackEvent.Builder().setEventId("bbq.search-results.video.tab.show")
                            .setType(EventType.EVENT_TYPE_SHOW).build().send();
                } else if (state == 1) {
                    new TrackEvent.Builder().setEventId("bbq.search-results.user.tab.show")
                            .setType(EventType.EVENT_TYPE_SHOW).build().send();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // Any change in scroll state, including the start of a drag, hides the parent's
                // keyboard.
                getSearchFragment().hideKeyboard(false);
            }
        });
        
        // Sent once by hand because the listener is added after the adapter, and ViewPager does
        // not report the initial page 0 as selected.
        new TrackEvent.Builder().setEventId("bbq.search-results.video.tab.show")
                .setType(EventType.EVENT_TYPE_SHOW).build().send();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Statistics.getInstance().onFragmentShow(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onFragmentHide(this);
        // The keyboard is hidden whenever this page pauses.
        getSearchFragment().hideKeyboard(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden)
        {
            // Becoming visible again reloads only the current tab, which searches again with the
            // box's current text.
            if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null)
                pagerAdapter.getCurrentFragment().reload();
        }
    }

    public SearchFragment getSearchFragment()
    {
        return (SearchFragment) getParentFragment();
    }

    public String getQuery()
    {
        return getSearchFragment().getQueryText();
    }

    public void resetTabs()
    {
        if (viewPager != null)
        {
            // A new adapter with new fragments in the same order keeps index 0 as video and 1 as
            // user, which updateTabCount and getUserTab rely on; the pager then returns to the
            // video tab.
            pagerAdapter = new TitledFragmentAdapter<>(getChildFragmentManager());
            pagerAdapter.addFragment(VideoResultFragment.newInstance(), "视频");
            pagerAdapter.addFragment(UserResultFragment.newInstance(), "用户");

            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public String[] getArgs() {
        return new String[]{keyword};
    }

    public void updateTabCount(int tabId,int number){

        // Only ids 0 and 1 are handled, and other ids are ignored. The label is the tab name, a
        // space, then CountFormatter.formatCount(number).
        switch (tabId){
            case 0:
                tabLayout.getTabAt(tabId).setText(getString(R.string.video) + " " + CountFormatter.formatCount(number));
                break;
            case 1:
                tabLayout.getTabAt(tabId).setText(getString(R.string.user) + " " + CountFormatter.formatCount(number));
                break;
        }

    }

    public UserResultFragment getUserTab()
    {
        // Index 1 is the user tab, so the cast matches the order the tabs are added in.
        if (pagerAdapter != null)
            return (UserResultFragment) pagerAdapter.getItem(1);
        else
            return null;
    }

    @Override
    public String getEventId() {
        return "bbq.search-results.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "search-results";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
