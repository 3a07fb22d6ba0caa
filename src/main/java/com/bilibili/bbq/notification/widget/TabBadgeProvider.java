/*
 * Supplies per-position red dot visibility and unread counts for tab badges.
 */
package com.bilibili.bbq.notification.widget;

public interface TabBadgeProvider {
    boolean isRedDotVisible(int tabPosition);
    int getUnreadCount(int tabPosition);
}
