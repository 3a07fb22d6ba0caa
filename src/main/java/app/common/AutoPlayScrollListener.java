/*
 * Picks which list row should auto-play once a RecyclerView stops scrolling. A row qualifies when
 * its item view type is in a registered set and it contains a view tagged
 * "view_auto_play_container"; among visible rows, the one whose tagged view covers the most
 * on-screen pixels wins. If that tagged view is itself a RecyclerView, the search repeats inside
 * it, so the result can point into a nested list. autoPlay reports the winner to the callback,
 * while getContainer and getPlayPosition return the same choice directly.
 */
package app.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class AutoPlayScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Holds item view types, not adapter positions: every lookup compares against
     * ViewHolder.getItemViewType().
     */
    private final Set<Integer> autoPlayPositions = new HashSet<>();
    private ResultCallback listener;
    /**
     * Scratch rectangle that visibleArea refills on every measurement, so its contents only hold
     * meaning right after a call.
     */
    private Rect visibleRect = new Rect();
    private Rect tempRect = new Rect();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the idle state triggers a pick, so dragging and flinging never start playback, and
        // isScrolling is passed as false.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoPlay(recyclerView, false);
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    /**
     * Null or empty input is ignored, and duplicates collapse because the backing store is a set.
     */
    public void addPositions(int... positions) {
        if (positions == null || positions.length <= 0) return;
        for (int pos : positions) {
            autoPlayPositions.add(pos);
        }
    }

    public void autoPlay(RecyclerView recyclerView, boolean isScrolling) {
        if (!isEnabled() || !isContextValid(recyclerView.getContext())) return;

        int position = findMostVisiblePosition(recyclerView);
        // When a row is found but yields no target, nothing is reported. onComplete fires only
        // when no qualifying row is visible, and neither callback fires without a listener.
        if (position >= 0 && listener != null) {
            Target target = findPlayTarget(position, recyclerView);
            if (target != null && target.container != null) {
                listener.onResult(position, target, isScrolling);
            }
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Returns the parent ViewGroup of the tagged view in the most visible qualifying row,
     * following nested lists, or null when none qualifies.
     */
    public ViewGroup getContainer(RecyclerView recyclerView) {
        if (!isEnabled() || !isContextValid(recyclerView.getContext())) return null;

        int position = findMostVisiblePosition(recyclerView);
        if (position >= 0) {
            Target target = findPlayTarget(position, recyclerView);
            if (target != null) {
                return target.container;
            }
        }
        return null;
    }

    /**
     * First is the outer adapter position, or -1 when none qualifies. Second is the position
     * inside the deepest list searched, so for a row without a nested list both are equal; an
     * outer row 3 holding a list whose best item is 5 gives (3, 5). With no target the second is
     * 0. Unlike the other entry points, this skips the enabled and context checks.
     */
    public Pair<Integer, Integer> getPlayPosition(RecyclerView recyclerView) {
        int position = findMostVisiblePosition(recyclerView);
        if (position >= 0) {
            Target target = findPlayTarget(position, recyclerView);
            if (target != null) {
                return Pair.create(position, target.position);
            }
        }
        return Pair.create(position, 0);
    }

    private boolean isAutoPlayPosition(int position) {
        return autoPlayPositions.contains(position);
    }

    private int visibleArea(View view) {
        // getGlobalVisibleRect returns false when no part of the view is on screen, which counts
        // as zero area.
        if (view.getGlobalVisibleRect(visibleRect)) {
            return visibleRect.height() * visibleRect.width();
        }
        return 0;
    }

    private View findContainer(RecyclerView hostView, int position) {
        RecyclerView.ViewHolder viewHolder = hostView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && isAutoPlayPosition(viewHolder.getItemViewType())) {
            return viewHolder.itemView.findViewWithTag("view_auto_play_container");
        }
        return null;
    }

    /**
     * Recurses once per nesting level. The returned position belongs to the innermost list
     * searched, and a nested list with no qualifying visible row yields null.
     */
    private Target findPlayTarget(int position, RecyclerView hostView) {
        final View container = findContainer(hostView, position);
        if (container == null) return null;

        if (container instanceof RecyclerView) {
            // nested list: descend into its most visible item
            int pos = findMostVisiblePosition((RecyclerView) container);
            if (pos >= 0) {
                return findPlayTarget(pos, (RecyclerView) container);
            }
        } else {
            // Target carries the tagged view's parent, so callers receive the layout that holds
            // the tagged view rather than the tagged view itself.
            ViewGroup targetContainer = (ViewGroup) container.getParent();
            return new Target(position, targetContainer);
        }

        return null;
    }

    /**
     * Returns -1 for layout managers that are not LinearLayoutManager or a subclass of it, such as
     * GridLayoutManager. The strict greater-than keeps the earlier row on ties and never picks a
     * row with zero visible area; for areas 1080×600 = 648000 and 1080×400 = 432000, the first row
     * wins.
     */
    private int findMostVisiblePosition(RecyclerView recyclerView) {
        int position = -1;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int maxVisibleArea = 0;
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder != null && isAutoPlayPosition(viewHolder.getItemViewType())) {
                    View view = viewHolder.itemView.findViewWithTag("view_auto_play_container");
                    if (view != null) {
                        int visibleArea = visibleArea(view);
                        if (maxVisibleArea < visibleArea) {
                            position = i;
                            maxVisibleArea = visibleArea;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Returns true, so this guard in autoPlay and getContainer never stops them.
     */
    private boolean isEnabled() {
        return true;
    }

    /**
     * Returns true whatever context is passed.
     */
    private boolean isContextValid(Context context) {
        return true;
    }

    /**
     * Search result: the position within the list where the tagged view was found, and the layout
     * holding it.
     */
    public static class Target {
        public int position;
        public ViewGroup container;

        public Target(int position, ViewGroup container) {
            this.position = position;
            this.container = container;
        }
    }
}
