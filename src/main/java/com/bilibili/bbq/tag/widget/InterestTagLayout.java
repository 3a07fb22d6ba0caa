/*
 * Shows a list of TagItem values as equal-width, selectable tag views flowed across lines, and
 * reports taps to one shared listener. setData builds a TagView for each named item, gives each
 * the next index and the current listener, and adds them without relayout until a single
 * requestLayout at the end. Every tag is a third of the screen width left after fixed margins, and
 * onLayout only applies offsets already stored in each child's FlowLayoutParams. Each TagView
 * toggles its own selected look on tap, writes the new state back into its item and calls the
 * listener with its index.
 */
package com.bilibili.bbq.tag.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.DensityUtils;
import app.common.DebouncedClickListener2;

import com.bilibili.qing.R;

import java.util.List;

public class InterestTagLayout<T extends InterestTagLayout.TagItem> extends FlowLayout {

    private int maxTagCount = Integer.MAX_VALUE;
    private int itemWidth;
    private List<T> items;
    private TagView.OnTagClickListener clickListener;

    public InterestTagLayout(Context context) {
        this(context, null);
    }

    public InterestTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initItemWidth(context);
    }

    private void initItemWidth(Context context) {
        if (context == null) {
            return;
        }

        // Subtracts 18dp twice and 12dp twice from the screen width and splits the rest in three;
        // at 1080 px with 18dp = 54 px and 12dp = 36 px that is (1080 - 108 - 72) / 3 = 300 px.
        itemWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 18.0F) * 2 -
                DensityUtils.dp2px(context, 12.0F) * 2) / 3;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < lines.size(); i++) {
            FlowLine line = lines.get(i);
            for (int j = 0; j < line.count; j++) {
                View view = line.views[j];
                FlowLayoutParams lp = (FlowLayoutParams) view.getLayoutParams();

                // Offsets come from the layout params; this only adds margins and the measured
                // size, ignoring l, t, r and b.
                view.layout(lp.offsetX + lp.leftMargin, lp.offsetY + lp.topMargin
                        , lp.offsetX + lp.leftMargin + view.getMeasuredWidth()
                        , lp.offsetY + lp.topMargin + view.getMeasuredHeight());
            }
        }
    }

    public int getLinesViewCount() {
        int count = 0;

        // Counts views held in the flow lines rather than the layout's children.
        for (int i = 0; i < lines.size(); i++) {
            count += lines.get(i).count;
        }

        return count;
    }

    public void setMaxTagCount(int count) {
        maxTagCount = count;
    }

    public void setData(List<T> data) {
        // Old tag views are dropped before rebuilding; the in-layout removal avoids a relayout
        // that the final requestLayout covers.
        if (items != null) {
            removeAllViewsInLayout();
        }

        if (data == null) {
            removeAllViewsInLayout();
        } else {
            // Counts only views actually added, so items skipped for being null or unnamed shift
            // later positions: for [A, null, B], B reports position 1.
            int index = 0;

            for (int i = 0; i < data.size(); i++) {
                T tag = data.get(i);

                if (tag == null || TextUtils.isEmpty(tag.getTagName())) {
                    continue;
                }

                TagView view = new TagView(getContext());
                view.bind(tag);
                // view tag key holding the item's index
                view.setTag(1593835520, index++);
                view.setClickable(true);
                view.setOnTagClickListener(clickListener);

                // Every tag gets the same itemWidth and wraps its height.
                addViewInLayout(view, -1, createLayoutParams(itemWidth, LayoutParams.WRAP_CONTENT), true);
            }
        }

        // Keeps the list as given, skipped entries included, so getData returns that same list.
        items = data;
        requestLayout();
        invalidate();
    }

    public List<T> getData() {
        return items;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class TagView extends FrameLayout {

        private View wrapper;
        private TextView nameView;
        private View indicator;
        /**
         * 0 means unselected and 2 selected; it starts at 0, which setState treats as already
         * applied.
         */
        private int state;

        private TagItem tagItem;
        private OnTagClickListener listener;

        public TagView(Context context) {
            super(context);

            initView(context);
        }

        private void initView(Context context) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            layoutInflater.inflate(R.layout.bbq_tag_item_interest_tag, this, true);
            wrapper = findViewById(R.id.tag_wrapper);
            nameView = (TextView) findViewById(R.id.tag_name);
            indicator = findViewById(R.id.tag_indicator);

            wrapper.setOnClickListener(new DebouncedClickListener2(100L) {
                @Override
                public void onSingleClick(View v) {
                    // Toggles between 2 and 0, then mirrors the new state into the item before the
                    // listener sees it.
                    boolean isSelected = state == 2;
                    if (isSelected) {
                        setState(0);
                    } else {
                        setState(2);
                    }

                    tagItem.setSelected(!isSelected);
                    if (listener != null) {
                        // Position is the index setData stored under the view tag key.
                        listener.onTagClick(TagView.this, (Integer) TagView.this.getTag(1593835520), tagItem);
                    }
                }
            });
        }

        public void setState(int state) {
            // Repeating the current state does nothing, so the indicator is only re-evaluated on
            // an actual change.
            if (this.state == state) {
                return;
            }

            this.state = state;
            if (this.state == 0) {
                wrapper.setSelected(false);
                nameView.setSelected(false);
                indicator.setVisibility(GONE);
            } else if (this.state == 2) {
                wrapper.setSelected(true);
                nameView.setSelected(true);
                // The indicator needs both the selected state and an item with children;
                // setState(2) needs tagItem set first, which bind guarantees.
                indicator.setVisibility(tagItem.isIndicatorShow() ? VISIBLE : GONE);
            }
        }

        public void bind(TagItem tagItem) {
            this.tagItem = tagItem;
            setState(tagItem.isSelected() ? 2 : 0);

            String name = tagItem.getTagName();
            if (!TextUtils.isEmpty(name)) {
                // Names of 9 or more characters keep their first 8 and gain an ellipsis, so
                // "abcdefghij" shows as "abcdefgh…"; an empty name leaves the text as it was.
                if (name.length() >= 9) {
                    name = String.format("%s…", name.substring(0, 8));
                    nameView.setText(name);
                } else {
                    nameView.setText(name);
                }
            }
        }

        public void setOnTagClickListener(OnTagClickListener listener) {
            this.listener = listener;
        }

        public interface OnTagClickListener<T> {
            /**
             * 点击item回调
             * @param view view
             * @param position index
             * @param item data
             */
            void onTagClick(TagView view, int position, T item);
        }
    }

    /**
     * 可选的TAG item必须要实现的接口
     */
    public interface TagItem {
        /**
         * @return tag文本
         */
        String getTagName();

        /**
         * @return tag是否被选中了
         */
        boolean isSelected();

        /**
         * 设置tag是否被选中了
         *
         * @param isSelected 是否被选中了
         */
        void setSelected(boolean isSelected);

        /**
         * 是否显示indicator
         */
        boolean isIndicatorShow();
    }
}
