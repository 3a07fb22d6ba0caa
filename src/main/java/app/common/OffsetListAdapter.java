/*
 * Adds a per-position hook to ListAdapterBase that fills outRect with the spacing around that
 * item.
 */
package app.common;

import android.graphics.Rect;

/**
 * 显示偏移
 */

public abstract class OffsetListAdapter<T> extends ListAdapterBase<T> {

    public OffsetListAdapter(T manager) {
        super(manager);
    }

    public OffsetListAdapter(BaseViewModel2<T> parent) {
        super(parent);
    }

    public abstract void getItemOffsets(Rect outRect, int position);
}
