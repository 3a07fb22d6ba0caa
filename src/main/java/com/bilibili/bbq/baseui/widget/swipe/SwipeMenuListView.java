/*
 * Wraps any ListAdapter in MenuAdapter, so each row becomes a MenuLayout with its menu buttons
 * laid out past its right edge. A row opens when that MenuLayout scrolls its content left. On
 * ACTION_DOWN the list records the start point and the touched row, and closes any other open row.
 * A mainly horizontal move past the touch slop turns the gesture into a swipe, which onTouchEvent
 * handles instead of ListView scrolling. On release the row snaps open if more than half its menu
 * shows, and shut otherwise. openRow is the only record of the open row; it is cleared when the
 * adapter changes or that row is rebound.
 */
package com.bilibili.bbq.baseui.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide left to show a menu built by the MenuCreator. Each row of the
 * adapter is wrapped in a MenuLayout; positions given to the listener are the adapter's own
 * (header views not counted). One row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns true to keep the row open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private MenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * System touch slop in px: the least horizontal movement that counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The row's scroll at ACTION_DOWN, so dragging an already open row continues from its open
     * offset.
     */
    private int downScroll;
    /**
     * Row under the current gesture, set on each ACTION_DOWN; null when the touch misses the rows
     * or lands on a header or footer.
     */
    private MenuLayout touchedRow;
    private MenuLayout openRow;
    /**
     * True once the gesture counts as a swipe; reset on ACTION_DOWN and on release.
     */
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows belong to the previous adapter, so the open-row record is dropped.
        openRow = null;
        // A null adapter is passed through unwrapped, so ListView clears its data.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private void open(MenuLayout row) {
        // Shuts any other open row first, so at most one stays open.
        if (openRow != null && openRow != row) {
            openRow.scrollTo(0, 0);
        }
        // Scrolling by the menu width moves the content left and brings the whole menu, laid out
        // just past the right edge, into view.
        row.scrollTo(row.menuWidth(), 0);
        openRow = row;
    }

    private void close(MenuLayout row) {
        row.scrollTo(0, 0);
        // Clears openRow only when it is this row, so closing some other row keeps the open one
        // recorded.
        if (openRow == row) {
            openRow = null;
        }
    }

    private MenuLayout rowAt(float x, float y) {
        // pointToPosition counts header views, and so does getFirstVisiblePosition, so their
        // difference is the child index.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // Headers and footers are not MenuLayouts, so they yield null and cannot be swiped.
        return child instanceof MenuLayout ? (MenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchedRow = rowAt(downX, downY);
                downScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
                // Touching anywhere but the open row closes it, whatever the gesture turns into.
                if (openRow != null && openRow != touchedRow) {
                    close(openRow);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Intercepts only a mainly horizontal drag past the slop on a swipeable row;
                // vertical drags stay with ListView scrolling, and taps still reach the row's
                // children.
                if (touchedRow != null && touchedRow.swipeEnabled() && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // Returning true takes the rest of the gesture from the row's children;
                    // onTouchEvent handles it from here.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The same test as in interception, for gestures the list already receives directly.
        // ListView first gets a cancelled copy of the event, so it drops its pressed state and any
        // scroll it has begun.
        if (!swiping && touchedRow != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && touchedRow.swipeEnabled() && Math.abs(ev.getX() - downX) > touchSlop
                && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // Not a swipe, or no row: plain ListView handling.
        if (!swiping || touchedRow == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises the scroll. For example, downScroll 0 and a finger
                // 80 px to the left give 80. The result is clamped to 0..menuWidth, so a 200 px
                // menu stops at 200.
                int x = downScroll + (int) (downX - ev.getX());
                touchedRow.scrollTo(Math.max(0, Math.min(x, touchedRow.menuWidth())), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open past half the menu: with a 200 px menu, 101 opens and 100 closes.
                if (touchedRow.getScrollX() > touchedRow.menuWidth() / 2) {
                    open(touchedRow);
                } else {
                    close(touchedRow);
                }
                swiping = false;
                break;
            default:
                break;
        }
        // Consumes every event of a swipe, so ListView neither scrolls nor clicks.
        return true;
    }

    /** A row: the adapter's view, with the menu laid out to its right, out of sight until scrolled. */
    private class MenuLayout extends ViewGroup {
        final View content;
        final View menuView;
        final SwipeMenu menu;
        final ListAdapter adapter;
        /**
         * Adapter position this row currently shows; MenuAdapter.getView sets it on every bind,
         * and both the menu click and swipeEnabled read it.
         */
        int position;

        MenuLayout(View content, SwipeMenu menu, ListAdapter adapter) {
            super(content.getContext());
            this.content = content;
            this.menu = menu;
            this.adapter = adapter;
            // AbsListView.LayoutParams because the row is a direct child of the list; the
            // WRAP_CONTENT height follows the content.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(content);
            // The menu is built once per row from the SwipeMenu filled when the row was created,
            // and a recycled row keeps it.
            menuView = buildMenuView();
            addView(menuView);
        }

        private View buildMenuView() {
            android.widget.LinearLayout bar = new android.widget.LinearLayout(getContext());
            bar.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                View button;
                // A layout resource replaces the text button entirely; the title, colour, size and
                // icon are then not used.
                if (item.getLayoutRes() != 0) {
                    button = LayoutInflater.from(getContext()).inflate(item.getLayoutRes(), bar, false);
                } else {
                    TextView text = new TextView(getContext());
                    text.setGravity(Gravity.CENTER);
                    text.setText(item.getTitle());
                    text.setTextColor(item.getTitleColor());
                    if (item.getTitleSize() > 0) {
                        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    }
                    if (item.getIcon() != 0) {
                        // The icon is drawn above the title as the top compound drawable.
                        text.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
                    }
                    button = text;
                }
                if (item.getBackground() != 0) {
                    button.setBackgroundResource(item.getBackground());
                }
                // Each button is exactly its item's width in px and fills the row's height.
                bar.addView(button, new android.widget.LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                // position is read at click time, so the listener gets the row's current binding,
                // not the one at build time.
                button.setOnClickListener(v -> {
                    // No listener counts as false, so the row closes after the click.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        close(MenuLayout.this);
                    }
                });
            }
            return bar;
        }

        /**
         * Recomputed from the items on each call; for example, widths 120 and 180 give 300.
         */
        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        boolean swipeEnabled() {
            // Swipeable only with a menu width above 0 and, for a BaseSwipeAdapter, when that
            // adapter allows this position; other adapters allow every row.
            return menuWidth() > 0 && (!(adapter instanceof BaseSwipeAdapter)
                    || ((BaseSwipeAdapter) adapter).getSwipeEnableByPosition(position));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content is measured at the full row width with the list's height spec; its
            // height then sets the row's height and the menu's exact height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu starts at x = width, just past the right edge, so it shows only while the
            // row is scrolled.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /** Wraps each of the adapter's rows in a MenuLayout; data changes reach the list through the adapter's own observers. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout row;
            if (convertView instanceof MenuLayout) {
                row = (MenuLayout) convertView;
                // The recycled row's content goes back to the wrapped adapter as its convertView;
                // if another view comes back, a fresh row is built instead.
                View content = adapter.getView(position, row.content, row);
                if (content != row.content) {
                    row = newRow(adapter.getView(position, null, parent));
                }
                // A rebound row starts closed, and if it was the open row the record is cleared,
                // since it now shows another position.
                row.scrollTo(0, 0);
                if (openRow == row) {
                    openRow = null;
                }
            } else {
                row = newRow(adapter.getView(position, null, parent));
            }
            row.position = position;
            return row;
        }

        /**
         * Each new row gets its own SwipeMenu filled by menuCreator; without a creator the menu is
         * empty and the row cannot be swiped.
         */
        private MenuLayout newRow(View content) {
            SwipeMenu menu = new SwipeMenu(getContext());
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            return new MenuLayout(content, menu, adapter);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types pass through unchanged, so ListView hands a recycled MenuLayout only to
            // rows of the same type.
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
