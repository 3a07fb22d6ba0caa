package app.common;

import android.content.Context;

/**
 * Called when a notification is tapped, with its scheme and task id.
 */
public interface ClickListener {
    /**
     * 通知点击回调
     *
     * @param context 上下文
     * @param message 点击的通知消息
     */
    void onNotifyClick(Context context, NotifyClickMessage message);
}
