/*
 * Empty abstract base extended by SpecialTitleModel; it adds no members.
 */
package com.bilibili.bbq.feed.binder;

public abstract class BaseSpecialTitleModel {}
