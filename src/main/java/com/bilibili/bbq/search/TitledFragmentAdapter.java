/*
 * Feeds a ViewPager from pre-built fragments and their titles, added in order, and remembers the
 * fragment the pager marks as primary.
 */
package com.bilibili.bbq.search;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentAdapter<F extends Fragment> extends FragmentStatePagerAdapter {
    /**
     * Kept equal to the size of both lists; addFragment is the only place that changes the lists
     * or the count.
     */
    private int count = 0;
    private final List<F> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private F currentFragment;

    public TitledFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Fragments and titles share an index, so position n returns the n-th pair added.
     */
    public void addFragment(F fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        count++;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or beyond count throws IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (this.getCurrentFragment() != object) {
            // Unchecked cast: it holds because the pager passes back the objects built from this
            // adapter's items, all of type F.
            this.currentFragment = (F) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
            // Ignore failures while restoring saved state
        }
    }

    public F getCurrentFragment() {
        return currentFragment;
    }
}
