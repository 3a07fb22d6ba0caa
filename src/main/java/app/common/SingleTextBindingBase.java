/*
 * Keeps the TextView reference, fixed at construction, and the text value that the concrete
 * binding stores in setText and later writes into that view.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBindingBase extends ViewDataBinding {
    public final android.widget.TextView textView;

    protected SingleTextBindingBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView textView
    ) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
    }

    protected java.lang.CharSequence text;

}
