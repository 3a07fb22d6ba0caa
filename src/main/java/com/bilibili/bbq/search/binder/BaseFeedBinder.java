/*
 * Abstract class with no members and no behavior of its own.
 */
package com.bilibili.bbq.search.binder;

public abstract class BaseFeedBinder {
}
