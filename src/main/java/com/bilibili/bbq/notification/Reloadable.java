/*
 * Lets a caller ask a notification page to reload its content.
 */
package com.bilibili.bbq.notification;

interface Reloadable {
    void reload();
}
