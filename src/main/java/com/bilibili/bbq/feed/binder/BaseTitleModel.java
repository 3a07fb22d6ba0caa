/*
 * Empty abstract base extended by TitleModel; it adds no members itself.
 */
package com.bilibili.bbq.feed.binder;

public abstract class BaseTitleModel {}
