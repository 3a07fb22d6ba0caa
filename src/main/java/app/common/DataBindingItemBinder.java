/*
 * Item binder for layouts inflated with data binding. The created view carries its ViewDataBinding
 * as its tag, and binding calls the subclass's bindData before flushing pending bindings at once.
 * The raw-typed bind overrides route calls made through the base and interface signatures into the
 * typed bind.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.List;

public abstract class DataBindingItemBinder<T, VH extends DataBindingViewHolder2, BM extends Object> extends BaseItemBinder {

    @Override
    public void bind(Object item, ButterKnifeViewHolder holder, List binders, int binderIndex, List payloads) {
        bind((T) item, (VH) holder, binders, binderIndex, payloads);
    }

    @Override
    public void bind(Object item, BaseViewHolder holder, List binders, int binderIndex, List payloads) {
        bind((T) item, (VH) holder, binders, binderIndex, payloads);
    }

    @Override
    public void onRecycled(BaseViewHolder holder) {
        // Recycle notices go to the typed hook, which does nothing unless overridden.
        onBindingRecycled((VH) holder);
    }

    protected View createBindingView(ViewGroup parent) {
        // getItemViewType() is passed as the layout resource, so a subclass's view type must be
        // its layout id.
        ViewDataBinding dataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                getItemViewType(), parent, false);
        View view = dataBinding.getRoot();
        // Stored as the view's tag so the binding can be recovered from the view later.
        view.setTag(dataBinding);
        return view;
    }

    public void bind(T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex, List<Object> payloads) {
        // Runs the base step first, which hands the item, binders and index to the holder's
        // binder.
        super.bind(item, holder, binders, binderIndex, payloads);
        ViewDataBinding dataBinding = holder.getDataBinding();
        // Holders without a binding get only the base step.
        if (dataBinding == null) return;
        // An empty payload list means a full rebind. Otherwise onBindPayload runs before the
        // payload-aware bindData.
        if (payloads.isEmpty())
            bindData(item, dataBinding);
        else {
            onBindPayload(item, holder, binders, binderIndex, payloads);
            bindData(item, dataBinding, payloads);
        }
        // Applies the new values now instead of at the next scheduled pass, so the row shows
        // current data right away.
        dataBinding.executePendingBindings();
    }

    protected abstract void bindData(T item, ViewDataBinding binding);

    protected abstract void bindData(T item, ViewDataBinding binding, List<Object> payloads);

    protected void onBindPayload(T item, VH holder, List<ItemBinder<? super T, ? extends BaseViewHolder>> binders, int binderIndex, List<Object> payloads) {
    }

    public void onBindingRecycled(VH holder) {
    }

}
