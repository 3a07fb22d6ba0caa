/*
 * RecyclerView holder for the loading row at the end of the notification list; it inflates the
 * loading layout through data binding and binds a LoadingItem to it. The create factory inflates
 * without attaching to the parent.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.bilibili.qing.R;

public class NotificationLoadingHolder extends BindingViewHolder2<NotificationLoadingBinding, LoadingItem> {
    public NotificationLoadingHolder(NotificationLoadingBinding viewDataBinding) {
        super(viewDataBinding);
    }

    @Override
    public void bindViewModel(NotificationLoadingBinding b, LoadingItem item) {
        b.setItem(item);
    }

    public static NotificationLoadingHolder create(ViewGroup parent) {
        NotificationLoadingBinding b = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bbq_notification_loading_item, parent, false);
        return new NotificationLoadingHolder(b);
    }
}
