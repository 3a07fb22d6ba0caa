/*
 * Takes a FrameLayout at construction; B() returns field a cast to FrameLayout, where a(b_2)
 * places fragment views.
 */
package androidx.viewpager2.adapter;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class b_2 extends RecyclerView.u {
    FrameLayout B() {
        return (FrameLayout) a;
    }

    protected b_2(FrameLayout container) {
        super(container);
    }
}
