/*
 * Serves a growing list of fragments and their tab titles, added in pairs by addFragment, which
 * also refreshes the pager. The constructor passes 1 as the FragmentStatePagerAdapter behavior
 * flag, and saveState returns null.
 */
package app.common;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm, 1);
        fragments = new ArrayList<>(2);
        titles = new ArrayList<>(2);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
        notifyDataSetChanged();
    }

    /**
     * Replaces the title in place; unlike addFragment, it does not call notifyDataSetChanged.
     */
    public void setTitle(int position, String title) {
        titles.remove(position);
        titles.add(position, title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
