/*
 * Wires TtresultViewHolder's three clickable views through ButterKnife. It looks up each required
 * view in source, attaches a debouncing listener that calls target.OnClick, and keeps the views so
 * unbind can detach the listeners and drop the references.
 */
package com.bilibili.bbq.search.binder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.bilibili.qing.R;

public final class TtresultViewHolder_ViewBinding implements Unbinder {
    private TtresultViewHolder target;

    private View topicMoreWrapperView;

    private View topicTitleView;

    private View topicIconView;

    public TtresultViewHolder_ViewBinding(final TtresultViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is missing from source, so the layout must contain
        // all three views.
        view = Utils.findRequiredView(source, R.id.topic_more_wrapper, "method 'OnClick'");
        topicMoreWrapperView = view;
        // The debouncing listener collapses rapid repeat taps into a single OnClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.topic_title, "method 'OnClick'");
        topicTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.topic_icon, "method 'OnClick'");
        topicIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.OnClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second unbind throw instead of silently doing nothing.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing the listeners stops the views from keeping a reference to target after unbind.
        topicMoreWrapperView.setOnClickListener(null);
        topicMoreWrapperView = null;
        topicTitleView.setOnClickListener(null);
        topicTitleView = null;
        topicIconView.setOnClickListener(null);
        topicIconView = null;
    }
}
