/*
 * RecyclerView holder that inflates the system notification row layout through data binding and
 * binds a NotificationItem to it as the item. The create factory inflates without attaching to the
 * parent.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.bilibili.qing.R;

public class NotificationSystemHolder extends BindingViewHolder2<ItemHeaderBinding, NotificationItem> {

    public NotificationSystemHolder(ItemHeaderBinding viewDataBinding) {
        super(viewDataBinding);
    }

    @Override
    public void bindViewModel(ItemHeaderBinding b, NotificationItem item) {
        b.setItem(item);
    }

    public static NotificationSystemHolder create(ViewGroup parent) {
        ItemHeaderBinding b = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bbq_notification_system_recycler_item, parent, false);
        return new NotificationSystemHolder(b);
    }
}
