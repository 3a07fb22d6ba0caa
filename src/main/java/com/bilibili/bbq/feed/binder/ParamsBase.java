/*
 * Empty abstract class with no members; it can only be used through subclasses.
 */
package com.bilibili.bbq.feed.binder;

public abstract class ParamsBase {
}
