/*
 * Butter Knife binding for VresultViewHolder: the constructor sets a click listener on the root
 * view, and unbind removes it and drops both references. It can be unbound only once.
 */
package com.bilibili.bbq.search.binder;

import androidx.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import butterknife.Unbinder;

import com.bilibili.qing.R;

public final class VresultViewHolder_ViewBinding implements Unbinder {
    private VresultViewHolder target;

    /**
     * Kept only so that unbind can clear the listener it set.
     */
    private View rootView;

    @UiThread
    public VresultViewHolder_ViewBinding(final VresultViewHolder target, View source) {
        this.target = target;

        View view;
        // The item layout must contain R.id.root. Its clicks are forwarded to target.OnClick
        // through a DebouncingOnClickListener.
        view = Utils.findRequiredView(source, R.id.root, "method 'OnClick'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks an earlier unbind, so a second call throws instead of touching a
        // cleared view.
        if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
