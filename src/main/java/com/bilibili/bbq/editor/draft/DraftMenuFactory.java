/*
 * Builds the swipe menu for every draft row: one delete item 96 dp wide, with a red background, a
 * white title of size 12, an icon and its own layout. It is the only item added, so it sits at
 * index 0, the index DraftListFragment treats as delete.
 */
package com.bilibili.bbq.editor.draft;

import com.bilibili.qing.R;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;


import com.bilibili.bbq.baseui.widget.swipe.MenuCreator;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenu;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenuItem;

public class DraftMenuFactory {
    public static MenuCreator createMenuCreator(final Context context) {
        return new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(R.color.bbq_red);
                deleteItem.setWidth(dpToPx(context, 96));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(12);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setIcon(R.drawable.bbq_ic_editor_draft_delete);
                deleteItem.setLayoutRes(R.layout.bbq_editor_item_draft_delete);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    /**
     * Converts density-independent pixels to device pixels and truncates: 96 dp at density 2.0
     * gives 192 px, and at 1.5 gives 144 px.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
