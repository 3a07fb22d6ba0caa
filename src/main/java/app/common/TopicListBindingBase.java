/*
 * Holds four view references, including a horizontal over-scroll RecyclerView, fixed at
 * construction, and a subtitle string that the concrete binding stores without showing it.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class TopicListBindingBase extends ViewDataBinding {
    public final android.widget.ImageView icon;
    public final android.widget.TextView titleView;
    public final android.widget.LinearLayout wrapper;
    /**
     * Exposed so outside code can attach an adapter and layout manager; nothing here configures
     * the list.
     */
    public final com.bilibili.bbq.baseui.widget.overscroll.HorizontalOverScrollRecyclerView recyclerView;

    protected TopicListBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView icon
        , android.widget.TextView titleView
        , android.widget.LinearLayout wrapper
        , com.bilibili.bbq.baseui.widget.overscroll.HorizontalOverScrollRecyclerView recyclerView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.titleView = titleView;
        this.wrapper = wrapper;
        this.recyclerView = recyclerView;
    }

    protected java.lang.String subtitle;

}
