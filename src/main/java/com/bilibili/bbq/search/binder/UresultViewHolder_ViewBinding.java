/*
 * Wires UresultViewHolder's follow button and user wrapper through ButterKnife. Each required view
 * gets a debouncing listener that calls target.OnClick, and unbind later removes those listeners
 * and drops the references.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.bilibili.qing.R;

public final class UresultViewHolder_ViewBinding implements Unbinder {
    private UresultViewHolder target;

    private View userFollowButtonView;

    private View userWrapperView;

    public UresultViewHolder_ViewBinding(final UresultViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, so both views must exist in the layout.
        view = Utils.findRequiredView(source, R.id.user_follow_button, "method 'OnClick'");
        userFollowButtonView = view;
        // Debouncing keeps a quick double tap on follow from reaching OnClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.user_wrapper, "method 'OnClick'");
        userWrapperView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Only the first unbind is allowed. Later calls throw because target is already null.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        userFollowButtonView.setOnClickListener(null);
        userFollowButtonView = null;
        userWrapperView.setOnClickListener(null);
        userWrapperView = null;
    }
}
