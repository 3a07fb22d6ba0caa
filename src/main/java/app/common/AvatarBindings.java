/*
 * Static helpers that push avatar data into an AuthAvatarView: a plain image URL, a badge
 * resource, or a dressed avatar that combines an image URL with a dress URL.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.baseui.widget.AuthAvatarView;

public final class AvatarBindings {
    public static void setAvatarUrl(AuthAvatarView avatarView, String avatarUrl) {
        // A null or empty URL falls back to the bundled default avatar drawable instead of loading
        // anything.
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView.setAvatarImage(avatarUrl);
        } else {
            avatarView.setAvatarImage(R.drawable.bbq_avatar_s);
        }
    }

    public static void setBadgeRes(AuthAvatarView avatarView, int res) {
        avatarView.setBadgeImage(res);
    }

    public static void loadAvatar(AuthAvatarView avatarView, String avatarUrl, String dressUrl, int dressWidth) {
        avatarView.loadDressedAvatar(dressUrl, avatarUrl, 1,
                dressWidth);
    }
}
