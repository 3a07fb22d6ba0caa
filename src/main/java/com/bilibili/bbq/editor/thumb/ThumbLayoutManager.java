/*
 * LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and logs it instead of
 * letting it propagate, while the constructors only forward to the parent.
 */
package com.bilibili.bbq.editor.thumb;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ThumbLayoutManager extends LinearLayoutManager {

    public ThumbLayoutManager(Context context) {
        super(context);
    }

    public ThumbLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ThumbLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException thrown here is logged with its stack trace, and the
            // rest of this layout pass is skipped rather than crashing the app.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("ThumbLayoutManager", "----IndexOutOfBoundsException---");
            e.printStackTrace();
        }
    }
}
