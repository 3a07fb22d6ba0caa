/*
 * Abstract base with no members. DisplayInfo extends it.
 */
package com.bilibili.bbq.search.binder;

public abstract class BaseBuilder {
}
