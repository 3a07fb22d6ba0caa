/*
 * Shows a horizontal, centre-snapping list of duration labels and tracks which one sits in the
 * middle. Durations are stored in a SparseArray keyed by their value, so the labels appear in
 * ascending order, and the adapter tags each item view with its position. When scrolling stops,
 * the scroll listener reads the snapped view's tag, raises that item's alpha, and reports a change
 * to the SnapChangeListener. Taps and setCurrentTime both go through scrollToIndex, which scrolls
 * by whole item widths and leaves the final alignment to CenterSnapHelper. CenterItemDecoration
 * pads the first and last items so they can reach the centre.
 */
package com.bilibili.bbq.editor.capture.widget;

import com.bilibili.qing.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public class TimeSelectRecyclerView extends RecyclerView {
    /**
     * Positions map directly to SparseArray indices, in ascending key order.
     */
    private class TimeAdapter extends Adapter<TimeViewHolder> {

        @Override
        public int getItemCount() {
            return times.size();
        }

        public TimeViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bbq_editor_capture_time_item, parent, false);
            return new TimeViewHolder(view);
        }

        public void bindItemHolder(TimeViewHolder holder, int position) {
            // valueAt is indexed by position, not by key, so item 0 shows the smallest duration.
            String title = times.valueAt(position);
            if (!TextUtils.isEmpty(title)) {
                holder.titleView.setText(title);
            }
            // The tag holds the adapter position; the scroll listener and click handling read it
            // back as an int.
            holder.itemView.setTag(position);
            // Only the selected item is fully opaque; all others are dimmed to 0.7.
            if (position == selectedIndex) {
                holder.itemView.setAlpha(1.0f);
            } else {
                holder.itemView.setAlpha(0.7f);
            }
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createItemHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(TimeViewHolder timeViewHolder, int position) {
            bindItemHolder(timeViewHolder, position);
        }
    }

    private static class TimeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        @SuppressWarnings("ConstantConditions")
        public TimeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.time_title);
        }
    }

    /**
     * 自定义中间吸附的帮助类
     */
    private CenterSnapHelper snapHelper;

    /**
     * LayoutManager: 视图布局管理（水平 || 垂直）
     */
    private LinearLayoutManager layoutManager;

    /**
     * Index into times, not a duration value. It starts at 0, so the first item counts as selected
     * before any scrolling.
     */
    private int selectedIndex = 0;

    private SnapChangeListener snapChangeListener;

    /**
     * 存放当前所有标签
     */
    private SparseArray<String> times = new SparseArray<>();

    public interface SnapChangeListener {
        void onSnapItemChange(int lastIndex, int centerIndex);
    }

    /**
     * 滑动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // At rest, the item nearest the centre becomes the selection, and the listener is told
            // only when the selection actually changed.
            if (newState == SCROLL_STATE_IDLE) {
                View centerView = snapHelper.findSnapView(layoutManager);
                int centerIndex = NO_POSITION;
                if (centerView != null) {
                    // The tag is the adapter position set in bindItemHolder.
                    centerIndex  = (int) centerView.getTag();
                    animateItemAlpha(centerView, true);
                }
                if (centerIndex > NO_POSITION && centerIndex != selectedIndex) {
                    int lastIndex = selectedIndex;
                    selectedIndex = centerIndex;
                    if (snapChangeListener != null) {
                        snapChangeListener.onSnapItemChange(lastIndex, centerIndex);
                    }
                }
            } else {
                // When dragging or settling starts, the previously selected item fades back to
                // 0.7. findViewWithTag returns null if that item is off screen, and
                // animateItemAlpha then does nothing.
                if (selectedIndex > NO_POSITION) {
                    View lastCenter = findViewWithTag(selectedIndex);
                    animateItemAlpha(lastCenter, false);
                }
            }
        }
    };

    private TimeAdapter adapter;

    public TimeSelectRecyclerView(Context context) {
        this(context, null);
    }

    public TimeSelectRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeSelectRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A horizontal LinearLayoutManager is required, because scrollToIndex and the decoration
        // both measure along x.
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        addItemDecoration(new CenterItemDecoration());
        snapHelper = new CenterSnapHelper();
        // Attaching the snap helper makes every fling or drag come to rest with an item centred.
        snapHelper.attachToRecyclerView(this);

        addOnScrollListener(scrollListener);

        adapter = new TimeAdapter();
        setAdapter(adapter);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Click listeners are attached and detached along with the window, so tapping a visible
        // item scrolls it to the centre.
        child.setOnClickListener(v -> onItemClick(v));
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        child.setOnClickListener(null);
    }

    private void onItemClick(View itemView) {
        scrollToIndex((int) itemView.getTag());
    }

    public boolean scrollToIndex(int position) {
        // Returns false for an out-of-range index, when no child is laid out, or when the item is
        // already centred.
        if (position >= 0 && position < layoutManager.getItemCount()) {
            View centerView = snapHelper.findSnapView(layoutManager);
            if (centerView == null) {
                return false;
            }
            int centerPosition = layoutManager.getPosition(centerView);
            if (position != centerPosition) {
                LayoutParams originParams = (LayoutParams) centerView.getLayoutParams();
                // One step equals the centre item's layout width plus its horizontal margins, so
                // every item is assumed to share that width.
                int offset = originParams.width + originParams.leftMargin + originParams.rightMargin;
                // Example: a 200 px wide item with 10 px margins gives 220 px, so moving from
                // centre 1 to 4 scrolls 660 px to the right. The snap helper then settles the
                // final alignment.
                smoothScrollBy(offset * (position - centerPosition), 0);
                return true;
            }
        }
        return false;
    }

    public void setSnapChangeListener(SnapChangeListener listener) {
        snapChangeListener = listener;
    }

    public void setTimeSets(int[] times) {
        if (times == null || times.length == 0) {
            // Only a null or empty array clears the list. Otherwise new durations are added to the
            // existing ones, and repeated values overwrite their label.
            this.times.clear();
        } else {
            String itemTitle = getContext().getString(R.string.capture_item_title);
            for (int d : times) {
                // The label is produced by formatting the capture_item_title string resource with
                // the duration.
                this.times.put(d, String.format(itemTitle, d));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getCurrentTime() {
        // Maps the selected index back to its duration; with fewer items than the index, such as
        // an empty list, it returns 0.
        if (selectedIndex < times.size()) {
            return times.keyAt(selectedIndex);
        }
        return 0;
    }

    public void setCurrentTime(int time) {
        int index = times.indexOfKey(time);
        if (index > -1 && index < times.size() && index != selectedIndex) {
            // Posting runs the scroll later on the UI thread, after pending layout, so
            // findSnapView can find a laid-out child.
            post(() -> scrollToIndexDeferred(index));
        }
    }

    private void scrollToIndexDeferred(int index) {
        scrollToIndex(index);
    }

    private void animateItemAlpha(View itemView, boolean raise) {
        if (itemView != null) {
            float alpha = itemView.getAlpha();
            // The fade starts from the view's current alpha, so an interrupted fade does not jump.
            float targetAlpha = raise ? 1.0F : 0.7F;
            ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, View.ALPHA, alpha, targetAlpha);
            animator.setDuration(300);
            animator.start();
        }
    }

    // 为第一个/最后一个条目增加偏移，使其能滑到中间
    private class CenterItemDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                      RecyclerView parent, State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Half of the width inside the padding. Example: 1080 px with no padding gives 540 px.
            int centerX = (int) ((layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight()) / 2.0f);
            // With a 200 px item this gives 440 px, enough for the end item's centre to line up
            // with the list's centre.
            int space = centerX - view.getLayoutParams().width / 2;
            // The first item gets extra space on its left and the last item on its right; middle
            // items get no offset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = space;
            } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.right = space;
            }
        }
    }
}
