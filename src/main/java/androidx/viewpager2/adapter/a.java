/*
 * Places fragments stored in c by key into the FrameLayout of each b_2, and sets which one is
 * resumed. a(b_2) picks a case from whether the fragment is added and where its view sits. It may
 * move an existing view, or wait for the view through a(Fragment, FrameLayout). While e() is false
 * it can pass the fragment with tag "f" plus the key to the object from b_5.a(), then let a_2
 * choose the resumed item. While e() is true, placement is retried from a Lifecycle observer. Keys
 * equal positions, per b(int).
 */
package androidx.viewpager2.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;
import androidx.fragment.app.s;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.o;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.common.LayoutDirectionUtils;
import app.common.LongSparseArray2;

public abstract class a extends RecyclerView.a<b_2> implements c {
    Lifecycle a;
    l b_5;
    LongSparseArray2<Fragment> c;
    private a_2 d;

    /**
     * Throws when nothing is stored under holder.g(), or when a fragment that is not added already
     * has a view.
     */
    void a(b_2 holder) {
        Fragment fragment = c.get(holder.g());
        if (fragment == null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        FrameLayout container = holder.B();
        View view = fragment.getView();
        if (!fragment.isAdded() && view != null) {
            throw new IllegalStateException("Design assumption violated.");
        }
        if (fragment.isAdded() && view == null) {
            a(fragment, container);
            return;
        }
        // Past the previous branch, an added fragment always has a non-null view. A view already
        // under this container needs nothing; one under another parent is moved.
        if (fragment.isAdded() && view.getParent() != null) {
            if (view.getParent() != container) {
                a(view, container);
            }
            return;
        }
        // Added fragment whose view has no parent: add the view directly.
        if (fragment.isAdded()) {
            a(view, container);
            return;
        }
        // The view callback is registered before d() runs, so it is in place when the fragment's
        // view is created.
        if (!e()) {
            a(fragment, container);
            b_5.a().a(fragment, "f" + holder.g()).a(fragment, Lifecycle.State.STARTED).d();
            // Re-runs the resumed-item choice now that this fragment is present; force false still
            // skips it when the current key equals the last one.
            d.a(false);
        } else {
            // When b_5.h() is true, no retry observer is set up and placement is dropped.
            if (b_5.h()) {
                return;
            }
            // Retry once the state may be changed again and the container is attached
            this.a.a(new androidx.lifecycle.l() {
                @Override
                public void a(o source, Lifecycle.Event event) {
                    // While e() still holds, the observer stays and waits for a later event.
                    if (a.this.e()) {
                        return;
                    }
                    source.getLifecycle().b(this);
                    // Placement is retried only if the holder's container is attached to a window.
                    if (LayoutDirectionUtils.isAttachedToWindow(holder.B())) {
                        a.this.a(holder);
                    }
                }
            });
        }
    }

    // Moves the fragment's view into the container as soon as the view is created
    private void a(Fragment fragment, FrameLayout container) {
        b_5.a(new l.a() {
            @Override
            public void a(l fragmentManager, Fragment createdFragment, View view, Bundle savedInstanceState) {
                // Only the fragment given to this call moves a view; callbacks for other fragments
                // are ignored.
                if (createdFragment == fragment) {
                    fragmentManager.a(this);
                    a.this.a(view, container);
                }
            }
        }, false);
    }

    /**
     * Keeps container holding at most one child; more than one throws. The view is detached from
     * any former parent first, since addView throws for a view that still has one.
     */
    void a(View view, FrameLayout container) {
        if (container.getChildCount() > 1) {
            throw new IllegalStateException("Design assumption violated.");
        }
        if (view.getParent() == container) {
            return;
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    /**
     * While this is true, a(b_2) defers placement and a_2.a returns at once.
     */
    boolean e() {
        return b_5.i();
    }

    /**
     * The key of an item is its position, e.g. position 3 has key 3, so c is keyed by position.
     */
    @Override
    public long b(int position) {
        return position;
    }

    /**
     * c remembers the key last made current, so repeat calls for the same item can be skipped
     * unless forced.
     */
    class a_2 {
        a a;
        private ViewPager2 b;
        private long c;

        // Resumes the fragment of the current item and caps all other added fragments at STARTED
        void a(boolean force) {
            if (a.e()) {
                return;
            }
            // Nothing changes while the pager scrolls; state 0 is ViewPager2's idle state.
            if (b.getScrollState() != 0) {
                return;
            }
            // Stops when c is empty, when a.a() is 0, or when the current item is at or past
            // a.a().
            if (!a.c.isEmpty() && a.a() != 0) {
                int currentItem = b.getCurrentItem();
                if (currentItem >= a.a()) {
                    return;
                }
                long itemId = a.b(currentItem);
                // E.g. current item 2 with c already 2 returns unless force is true.
                if (itemId == c && !force) {
                    return;
                }
                Fragment currentFragment = a.c.get(itemId);
                // c is only updated when the current fragment is added, so a later call retries a
                // fragment that is not yet added.
                if (currentFragment != null && currentFragment.isAdded()) {
                    c = itemId;
                    s transaction = a.b_5.a();
                    Fragment toResume = null;
                    // Fragments that are not added are untouched. The current one is set aside so
                    // RESUMED is applied after the loop, and only it keeps its menu visible.
                    for (int i = 0; i < a.c.size(); i++) {
                        long id = a.c.keyAt(i);
                        Fragment candidate = a.c.valueAt(i);
                        if (candidate.isAdded()) {
                            if (id != c) {
                                transaction.a(candidate, Lifecycle.State.STARTED);
                            } else {
                                toResume = candidate;
                            }
                            candidate.setMenuVisibility(id == c);
                        }
                    }
                    if (toResume != null) {
                        transaction.a(toResume, Lifecycle.State.RESUMED);
                    }
                    // d() is called only when transaction.i() is false.
                    if (!transaction.i()) {
                        transaction.d();
                    }
                }
            }
        }
    }
}
