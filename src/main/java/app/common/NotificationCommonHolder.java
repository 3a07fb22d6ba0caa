/*
 * RecyclerView holder that inflates the common notification row layout through data binding and
 * sets a NotificationItem as the layout's view model. The create factory inflates without
 * attaching to the parent, leaving attachment to the RecyclerView.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.bilibili.qing.R;

public class NotificationCommonHolder extends BindingViewHolder2<ProfileBindingBase, NotificationItem> {

    public NotificationCommonHolder(ProfileBindingBase viewDataBinding) {
        super(viewDataBinding);
    }

    @Override
    public void bindViewModel(ProfileBindingBase b, NotificationItem item) {
        b.setViewModel(item);
    }

    public static NotificationCommonHolder create(ViewGroup parent) {
        ProfileBindingBase b = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.bbq_notification_common_recycler_item, parent, false);
        return new NotificationCommonHolder(b);
    }
}
