package com.bilibili.bbq.baseui.widget.viewpager2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Fragment pages of a ViewPager2 (FragmentStateAdapter), with the fragment manager, the added
 * fragments by item id and the pager open to subclasses. Item ids may be any stable ids.
 */
public abstract class BaseFragmentAdapter extends FragmentStateAdapter {

    protected final FragmentManager fragmentManager;

    /** The fragments this adapter added, by item id (FragmentStateAdapter tags each "f" + id). */
    protected final Fragments fragments = new Fragments();

    protected final ViewPagerHelper viewPagerHelper = new ViewPagerHelper();

    public BaseFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        fragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    public BaseFragmentAdapter(@NonNull Fragment fragment) {
        super(fragment);
        fragmentManager = fragment.getChildFragmentManager();
    }

    public abstract int getCount();

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemId(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    public class Fragments {
        public Fragment get(long itemId) {
            return fragmentManager.findFragmentByTag("f" + itemId);
        }
    }

    public static class ViewPagerHelper {
        /** The pager whose inner RecyclerView this is. */
        public ViewPager2 findViewPager2(RecyclerView recyclerView) {
            return (ViewPager2) recyclerView.getParent();
        }
    }
}
