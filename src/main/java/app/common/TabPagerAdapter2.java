/*
 * Pager adapter that serves fragments and their titles from two parallel lists filled by
 * addFragment. setPrimaryItem records the fragment currently shown so that getPrimaryItem can
 * return it.
 */
package app.common;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter2<F extends Fragment> extends FragmentStatePagerAdapter {
    // 总大小
    private int fragmentCount = 0;

    // Fragments
    private final List<F> fragments = new ArrayList<>();
    // Fragments对应的title
    private final List<String> pageTitles = new ArrayList<>();

    // 当前位置的Fragment
    private F currentFragment;

    public TabPagerAdapter2(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(F fragment, String title) {
        fragments.add(fragment);
        pageTitles.add(title);
        // Keeps fragmentCount equal to the number of entries in fragments and pageTitles.
        fragmentCount += 1;
    }

    @Override
    public int getCount() {
        return fragmentCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance for the position. Positions outside 0 to count minus 1 throw
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The field changes only when a different object becomes primary. The cast is unchecked,
        // so a wrong type would fail only where F is later used.
        if (getPrimaryItem() != object) {
            // noinspection unchecked
            currentFragment = (F) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (NullPointerException e) {
            // 恢复状态时的空指针直接忽略
        }
    }

    public F getPrimaryItem() {
        return currentFragment;
    }
}
