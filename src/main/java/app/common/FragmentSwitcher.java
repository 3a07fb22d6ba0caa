package app.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Map;

/**
 * Shows one of several fragments in a container by tag: the shown one is added the first time and
 * shown after that; the one before is hidden, not removed.
 */
public class FragmentSwitcher {
    private final FragmentManager fragmentManager;
    private final Map<String, Fragment> fragments;
    private final int containerId;
    private String currentTag;

    public FragmentSwitcher(FragmentManager fragmentManager, FragmentMapBuilder builder, int containerId) {
        this.fragmentManager = fragmentManager;
        this.fragments = builder.fragments;
        this.containerId = containerId;
    }

    /** Shows the fragment added at index (in the builder's order); an index out of range does nothing. */
    public void selectItem(int index) {
        String tag = keyAt(index);
        if (tag != null) {
            showFragment(tag);
        }
    }

    /** The tag added at index, or null when index is out of range. */
    public String keyAt(int index) {
        if (index < 0 || index >= fragments.size()) {
            return null;
        }
        return new java.util.ArrayList<>(fragments.keySet()).get(index);
    }

    /** The fragment shown now, or null before anything is shown. */
    public Fragment currentFragment() {
        return currentTag == null ? null : fragments.get(currentTag);
    }

    public void showFragment(String tag) {
        Fragment target = fragments.get(tag);
        if (target == null || tag.equals(currentTag)) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = currentTag == null ? null : fragments.get(currentTag);
        if (current != null) {
            transaction.hide(current);
        }
        if (target.isAdded() || fragmentManager.findFragmentByTag(tag) != null) {
            transaction.show(target);
        } else {
            transaction.add(containerId, target, tag);
        }
        transaction.commitAllowingStateLoss();
        currentTag = tag;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * The tag shown now, or "" before anything is shown.
     */
    public String currentTag() {
        return currentTag == null ? "" : currentTag;
    }

    /**
     * Shows the tag's fragment with a fresh view: a fragment added before is detached and attached
     * again, so it builds its view anew.
     */
    public void replaceWith(String tag) {
        Fragment target = fragments.get(tag);
        if (target == null || !target.isAdded()) {
            showFragment(tag);
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = currentTag == null ? null : fragments.get(currentTag);
        if (current != null && current != target) {
            transaction.hide(current);
        }
        transaction.detach(target).attach(target).show(target);
        transaction.commitAllowingStateLoss();
        currentTag = tag;
    }
}
