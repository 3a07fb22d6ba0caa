package com.bilibili.bbq.baseui.widget.viewpage;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.collection.ArrayMap;

/**
 * Fragments are cached by key rather than by position, so each page's key must be unique and
 * stable while the page exists.
 */
public abstract class KeyedFragmentPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private final ArrayMap<String, Fragment> fragmentsByKey = new ArrayMap<>();
    private Fragment currentPrimaryItem = null;

    public KeyedFragmentPagerAdapter(@NonNull FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * 返回指定 position 的 key
     */
    public abstract String getItemKey(int position);

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Pages are added into the container by its id, so a container without one is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String itemKey = getItemKey(position);
        // A cached fragment is returned as is, with no transaction opened.
        Fragment fragment = fragmentsByKey.get(itemKey);
        if (fragment != null) {
            return fragment;
        }

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        fragment = getItem(position);
        // A fragment restored under the same tag after recreation is replaced by the one getItem
        // built and wired.
        Fragment restored = fragmentManager.findFragmentByTag("f" + itemKey);
        if (restored != null && restored != fragment) {
            currentTransaction.remove(restored);
        }
        // A new fragment starts with its menu hidden and is marked not user-visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragmentsByKey.put(itemKey, fragment);
        if (!fragment.isAdded()) {
            if (currentTransaction != null) {
                // The tag is "f" plus the key; for example, the key "home" gives "fhome".
                currentTransaction.add(container.getId(), fragment, "f" + itemKey);
            }
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        String itemKey = getItemKey(position);
        // Dropping the key makes the next instantiateItem for it call getItem again.
        if (fragmentsByKey.containsKey(itemKey)) {
            fragmentsByKey.remove(itemKey);
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        if (currentTransaction != null) {
            currentTransaction.remove(fragment);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        // The field is cleared after each pass, so the next pass opens a new transaction.
        if (currentTransaction != null) {
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page view belongs to the fragment whose root view it is.
        return ((Fragment) object).getView() == view;
    }
}
