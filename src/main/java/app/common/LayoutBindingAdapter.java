/*
 * Single-layout list adapter that inflates getLayoutId() for every row, whatever the view type,
 * and reports row clicks as adapter positions. Both bind paths look up the item, pass null when
 * the position is past the end of the list, and hand off to the abstract four-argument bindItem.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class LayoutBindingAdapter<T> extends SimpleListAdapter2<T> {

    private IndexCallback clickListener;
    private LayoutInflater inflater;

    public LayoutBindingAdapter(Context context, List<T> items) {
        super(items);
        // Built once from the constructor's context and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClickableHolder(parent, viewType);
    }

    public BaseViewHolder createClickableHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = inflateItemView(parent, viewType);
        // The position is read at click time, not captured at creation, so it reflects later
        // inserts and moves. It can be RecyclerView.NO_POSITION (-1) while updates are pending.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onIndexChanged(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    private BaseViewHolder inflateItemView(ViewGroup parent, int viewType) {
        return new BaseViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        bindItem(holder, position, payloads);
    }

    public void bindItem(BaseViewHolder holder, int position) {
        T item = position >= getItems().size() ? null : getItems().get(position);
        // A full bind passes an empty payload list, so subclasses handle both cases in one method.
        bindItem(holder, position, item, Collections.emptyList());
    }

    public void bindItem(BaseViewHolder holder, int position, List<Object> payloads) {
        T item = position >= getItems().size() ? null : getItems().get(position);
        bindItem(holder, position, item, payloads);
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, int position, T item, List<Object> payloads);

    public void setClickListener(IndexCallback clickListener) {
        this.clickListener = clickListener;
    }
}
