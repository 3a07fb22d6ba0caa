/*
 * Abstract class with no members; it declares no state or methods.
 */
package com.bilibili.bbq.feed.binder;

public abstract class ViewBinderBase {
}
