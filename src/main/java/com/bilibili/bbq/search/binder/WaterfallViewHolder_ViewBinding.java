/*
 * Attaches a debouncing click listener to the required cover view, which forwards to
 * target.OnClick. unbind detaches it exactly once.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.bilibili.qing.R;

public final class WaterfallViewHolder_ViewBinding implements Unbinder {
    private WaterfallViewHolder target;

    private View coverView;

    public WaterfallViewHolder_ViewBinding(final WaterfallViewHolder target, View source) {
        this.target = target;

        View view;
        // Throws if rr_cover is absent from source.
        view = Utils.findRequiredView(source, R.id.rr_cover, "method 'OnClick'");
        coverView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws because target was cleared by the first.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        coverView.setOnClickListener(null);
        coverView = null;
    }
}
