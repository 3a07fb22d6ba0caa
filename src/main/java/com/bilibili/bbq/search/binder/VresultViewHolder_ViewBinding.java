package com.bilibili.bbq.search.binder;

import androidx.annotation.UiThread;
import android.view.View;

import b.ViewClickListener;
import b.ViewFinder;

import butterknife.Unbinder;

import com.bilibili.qing.R;

public final class VresultViewHolder_ViewBinding implements Unbinder {
    private VresultViewHolder target;

    private View rootView;

    @UiThread
    public VresultViewHolder_ViewBinding(final VresultViewHolder target, View source) {
        this.target = target;

        View view;
        // The item layout must contain R.id.root. Its clicks are forwarded to target.OnClick
        // through a ViewClickListener.
        view = ViewFinder.findRequiredView(source, R.id.root, "method 'OnClick'");
        rootView = view;
        view.setOnClickListener(new ViewClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

}
