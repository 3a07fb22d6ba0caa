/*
 * View holder with ButterKnife binding and a click handler that also returns the ViewDataBinding
 * stored as its item view's tag.
 */
package app.common;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public class DataBindingViewHolder2 extends ButterKnifeViewHolder {

    public DataBindingViewHolder2(View itemView, ItemClickHandler handler) {
        super(itemView, handler);
    }

    public ViewDataBinding getDataBinding() {
        return (ViewDataBinding) itemView.getTag();
    }
}
