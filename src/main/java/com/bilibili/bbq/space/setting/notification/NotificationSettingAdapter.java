/*
 * Binds one row per push config item: a name label and a switch that does not flip itself when
 * pressed. A press becomes a SwitchListener call, either a permission-denied notice or a request
 * to flip the item's noticeType. The switch moves only when the adapter is later notified with a
 * Boolean payload carrying the new value.
 */
package com.bilibili.bbq.space.setting.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bilibili.base.AppContext;
import app.common.BaseViewHolder;
import app.common.LayoutBindingAdapter;
import app.common.R;

import com.bilibili.bbq.space.bean.PushConfigBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingAdapter extends LayoutBindingAdapter<PushConfigBean.PushConfigItemBean> {

    /**
     * onPushChanged receives the inverse of the item's current allowPush, meaning the value being
     * requested, not the value applied.
     */
    public interface SwitchListener {
        void onPermissionDenied();

        void onPushChanged(int noticeType, boolean allowPush);
    }

    @Nullable
    private SwitchListener listener;

    public NotificationSettingAdapter(Context context,
                                      @Nullable SwitchListener listener) {
        // Starts with an empty list; items are added later through the base class.
        super(context, new ArrayList<PushConfigBean.PushConfigItemBean>());
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_item_notification_setting;
    }

    @Override
    protected void bindItem(BaseViewHolder helper,
                               int position,
                               final PushConfigBean.PushConfigItemBean item,
                               List<Object> payloads) {
        if (item == null) {
            return;
        }

        SwitchCompat switchCompat = (SwitchCompat) helper.findViewById(R.id.sc_switch);

        // An empty payload list means a full bind of label, switch and touch listener. A partial
        // bind skips those and applies only Boolean payloads, so notifyItemChanged(i, true) stores
        // true in the item and checks the switch without rebinding the label.
        if (payloads.isEmpty()) {
            TextView prefix = (TextView) helper.findViewById(R.id.tv_prefix);
            prefix.setText(item.name);

            bindSwitch(switchCompat, item);
            bindTouchListener(switchCompat, item);
        }

        // Several Boolean payloads may be merged into one bind; they are applied in order, so the
        // last one decides the switch.
        for (int i = 0, len = payloads.size(); i < len; i++) {
            Object payload = payloads.get(i);
            if (payload instanceof Boolean) {
                item.allowPush = (Boolean) payload;
                bindSwitch(switchCompat, item);
            }
        }
    }

    private void bindSwitch(final SwitchCompat switchCompat, final PushConfigBean.PushConfigItemBean item) {
        if (null == switchCompat) {
            return;
        }
        if (item != null) {
            switchCompat.setChecked(item.allowPush);
        } else {
            switchCompat.setChecked(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListener(final SwitchCompat switchCompat, final PushConfigBean.PushConfigItemBean item) {
        if (null == switchCompat || item == null) {
            return;
        }

        switchCompat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the gesture, so the switch never toggles
                // locally and only the listener acts. With no listener the event passes through
                // and the switch toggles on its own.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (null == listener) {
                        return false;
                    }

                    // Example: an item with allowPush true, while notifications are enabled, leads
                    // to onPushChanged(noticeType, false); with notifications disabled it leads to
                    // onPermissionDenied only.
                    if (!NotificationManagerCompat.from(AppContext.getApplication()).areNotificationsEnabled()) {
                        listener.onPermissionDenied();
                    } else {
                        listener.onPushChanged(item.noticeType, !item.allowPush);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

}
