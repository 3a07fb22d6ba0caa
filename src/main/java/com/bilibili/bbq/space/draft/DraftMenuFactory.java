/*
 * Builds the menu creator for the draft list's swipe menu: one delete item with a white title and
 * a fixed width of 90 dp, which the list reports as menu index 0.
 */
package com.bilibili.bbq.space.draft;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import app.common.R;

import com.bilibili.bbq.baseui.widget.swipe.MenuCreator;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenu;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenuItem;

public class DraftMenuFactory {
    public static MenuCreator createMenuCreator(final Context context) {
        MenuCreator menuCreator = new MenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                // The width is converted from dp for the screen; at density 2.0, 90 dp becomes 180
                // px.
                deleteItem.setWidth(dpToPx(context, 90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(12);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setBackground(R.drawable.bbq_item_draft_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        return menuCreator;
    }

    private static int dpToPx(Context context, int dp) {
        // applyDimension returns a float and the cast truncates it; for example, 90 dp at density
        // 1.33 gives 119.7, which becomes 119.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
