/*
 * Holds four view references fixed at construction and the subtitle string that the concrete
 * binding writes into textView.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class TopicBindingBase extends ViewDataBinding {
    /**
     * icon, titleView and wrapper come from id-registered slots and have no binding expressions;
     * only textView receives data.
     */
    public final android.widget.ImageView icon;
    public final android.widget.TextView titleView;
    public final android.widget.LinearLayout wrapper;
    public final android.widget.TextView textView;

    protected TopicBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView icon
        , android.widget.TextView titleView
        , android.widget.LinearLayout wrapper
        , android.widget.TextView textView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.icon = icon;
        this.titleView = titleView;
        this.wrapper = wrapper;
        this.textView = textView;
    }

    protected java.lang.String subtitle;

}
