/*
 * Adds spacing around items in a RecyclerView from one Rect. Every item gets the left and bottom
 * values, every item except the last gets the right value, and only the item at adapter position 0
 * gets the top value.
 */
package com.bilibili.bbq.share.selector;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Rect spacing;

    public SpacingItemDecoration(Rect spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spacing == null){
            return;
        }
        outRect.left = spacing.left;

        if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing.right;
        }

        outRect.bottom = spacing.bottom;
        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = spacing.top;

    }
}
