/*
 * Static helpers that put avatar images and badges onto an AuthAvatarView, falling back to a
 * placeholder drawable when no avatar url is given.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;
import com.bilibili.qing.R;

public final class AvatarBinder {
    public static void setAvatar(AuthAvatarView avatarView, String url) {
        // Null and empty urls both take the placeholder branch.
        if (!TextUtils.isEmpty(url)) {
            avatarView.setAvatarImage(url);
        } else {
            avatarView.setAvatarImage(R.drawable.bbq_notification_avatar_placeholder);
        }
    }

    public static void setBadge(AuthAvatarView avatarView, int resId) {
        avatarView.setBadgeImage(resId);
    }

    public static void bindAvatarWithBadge(AuthAvatarView avatarView, String badgeImage, String url, int authType) {
        avatarView.loadDressedAvatar(badgeImage, url, 1, authType);
    }
}
