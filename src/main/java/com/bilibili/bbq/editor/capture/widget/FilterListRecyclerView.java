/*
 * Shows a horizontal strip of filter thumbnails where the snapped item is the selected one.
 * Position 0 is a fixed original entry, and position n maps to the (n-1)th FilterInfoBean. When
 * scrolling goes idle, the view snapHelper reports is marked activated and a SnapChangeListener
 * gets the old and new positions. Before any scroll settles, a bind hook marks the item at the
 * snapped position. Taps scroll an item to the centre, and padding at both ends lets the first and
 * last items get there.
 */
package com.bilibili.bbq.editor.capture.widget;

import com.bilibili.qing.R;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.bilibili.bbq.editor.capture.api.bean.FilterInfoBean;
import com.facebook.drawee.view.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class FilterListRecyclerView extends RecyclerView {

    private Scroller scroller;
    private LinearLayoutManager layoutManager;
    private CenterSnapHelper snapHelper;
    private SnapChangeListener snapChangeListener;
    /**
     * Adapter position last reported as snapped; it starts at 0, the original entry.
     */
    private int snappedPosition = 0;
    /**
     * View last marked activated; while it is null, the bind hook may claim the view bound at
     * snappedPosition.
     */
    private View snappedView;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 停止滑动时获取snap的view
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When no snap view is found, position falls back to 0, and the listener sees a
                // change to 0 if another item was snapped.
                snappedView = snapHelper.findSnapView(layoutManager);
                int position = 0;
                if (snappedView != null) {
                    position = layoutManager.getPosition(snappedView);
                    snappedView.setActivated(true);
                }
                if (position != snappedPosition) {
                    if (snapChangeListener != null) {
                        // Fires only when the settled position differs, for example 2 to 5;
                        // settling back on the same item reports nothing.
                        snapChangeListener.onSnapItemChange(snappedPosition, position);
                    }
                    snappedPosition = position;
                }
            } else if (snappedView != null) {
                // Any non-idle state unmarks the last snapped view while the list moves.
                snappedView.setActivated(false);
            }
        }
    };
    private OnBindListener bindListener = (holder, position) -> activateSnappedView(holder, position);

    /**
     * Covers the first layout: before a scroll settles, the view bound at snappedPosition is
     * activated so the initial selection shows.
     */
    private void activateSnappedView(FilterViewHolder holder, int position) {
        if (position == snappedPosition && snappedView == null) {
            snappedView = holder.itemView;
            snappedView.setActivated(true);
        }
    }

    public FilterListRecyclerView(Context context) {
        this(context, null);
    }

    public FilterListRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FilterListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        addItemDecoration(new SpacingItemDecoration());
        snapHelper = new CenterSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(scrollListener);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Only FilterListAdapter gets the bind hook; with other adapters the snapped item is
        // marked only after a scroll settles.
        if (adapter instanceof FilterListAdapter) {
            ((FilterListAdapter) adapter).setBindListener(bindListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Created on each attach; getScrollerHelper returns null until then.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
    }

    /**
     * 给子view添加点击事件，点击后滚动到该位置居中
     */
    @Override
    public void onChildAttachedToWindow(View view) {
        super.onChildAttachedToWindow(view);
        // onItemClick resolves the tapped view's adapter position and scrolls it to the centre.
        view.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View view) {
        int position = layoutManager.getPosition(view);
        scrollToItemCentered(position);
    }

    @Override
    public void onChildDetachedFromWindow(View view) {
        super.onChildDetachedFromWindow(view);
        // Detached views drop the click handler; it is set again the next time they attach.
        view.setOnClickListener(null);
    }

    /**
     * 滚动到某个位置居中
     *
     * @param position 目标位置
     * @return true: 滚动开始，false: 滚动未开始
     */
    public boolean scrollToItemCentered(int position) {
        // An out-of-range position, a missing snap view, or a target already at the centre all
        // return false without scrolling.
        if (position < 0 || position >= layoutManager.getItemCount()) {
            return false;
        }
        // 获取当前居中的view的位置
        View currentSnappedView = snapHelper.findSnapView(layoutManager);
        if (currentSnappedView == null) {
            return false;
        }
        int currentCentered = layoutManager.getPosition(currentSnappedView);
        if (position != currentCentered) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) currentSnappedView.getLayoutParams();
            // The distance assumes every item has the snapped view's fixed width plus margins.
            // Width 60 with margins of 5 and 5 is 70 per item, so going from 2 to 5 scrolls 210 px
            // right and from 5 to 2 scrolls 210 px left.
            int dx = (layoutParams.width + layoutParams.leftMargin + layoutParams.rightMargin) * (position - currentCentered);
            // The animated scroll passes through settling to idle, so the scroll listener reports
            // the new snapped item when it stops.
            smoothScrollBy(dx, 0);
            return true;
        }
        return false;
    }

    public void setSnapChangeListener(SnapChangeListener listener) {
        snapChangeListener = listener;
    }

    public Scroller getScrollerHelper() {
        return scroller;
    }

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 首尾留白，确保首尾的view也能居中
            final int centerSpace = (int) ((layoutManager.getWidth() - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight()) / 2f )
                    - view.getLayoutParams().width / 2;
            // Only the first and last adapter positions get the extra space; a single-item list
            // gets it on the left only.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = centerSpace;
            } else if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                outRect.right = centerSpace;
            }
        }
    }

    private interface OnBindListener {
        void onBindViewHolder(FilterViewHolder holder, int position);
    }

    private static Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resId) + '/' +
                context.getResources().getResourceTypeName(resId) + '/' +
                context.getResources().getResourceEntryName(resId));
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {

        public StaticImageView cover;
        public TextView title;

        public FilterViewHolder(View itemView) {
            super(itemView);
            cover = (StaticImageView) itemView.findViewById(R.id.filter_cover);
            title = (TextView) itemView.findViewById(R.id.filter_title);
        }
    }

    /**
     * Adapter with one more item than filterInfos, because position 0 is the original entry.
     */
    public static class FilterListAdapter extends RecyclerView.Adapter {
        private List<FilterInfoBean> filterInfos = new ArrayList<>();
        private OnBindListener bindListener;


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FilterViewHolder) holder, position);
        }

        public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.bbq_editor_layout_filter_item,
                    parent, false);
            return new FilterViewHolder(view);
        }

        public void bindItem(FilterViewHolder holder, int position) {
            // Valid positions run from 0 to filterInfos.size() inclusive, matching getItemCount.
            if (position < 0 || position > filterInfos.size()) {
                return;
            }
            if (position == 0) {
                holder.cover.setImageURI(getResourceUri(holder.cover.getContext(), R.drawable.icon_filter_origin));
                holder.title.setText(R.string.capture_filter_origin);
            } else {
                // Shifts by one because position 0 is the original entry.
                FilterInfoBean filterInfo = filterInfos.get(position - 1);
                if (filterInfo.filterTubmb != null) {
                    holder.cover.setImageURI(Uri.parse(filterInfo.filterTubmb));
                } else {
                    // A null URI clears the cover so a recycled holder does not keep the previous
                    // thumbnail.
                    holder.cover.setImageURI((android.net.Uri) null);
                }
                holder.title.setText(filterInfo.filterName);
            }
            if (bindListener != null) {
                // The hook runs after the item content is set.
                bindListener.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return filterInfos.size() + 1;
        }

        public void setFilterList(List<FilterInfoBean> list) {
            filterInfos.clear();
            // Copies the elements, so later changes to the caller's list do not show until
            // setFilterList runs again.
            filterInfos.addAll(list);
            notifyDataSetChanged();
        }

        private void setBindListener(OnBindListener bindListener) {
            this.bindListener = bindListener;
        }
    }

    public interface SnapChangeListener {
        void onSnapItemChange(int oldPosition, int newPosition);
    }
}
