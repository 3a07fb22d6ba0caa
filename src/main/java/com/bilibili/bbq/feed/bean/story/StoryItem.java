/*
 * Marker interface for story types; it declares no methods.
 */
package com.bilibili.bbq.feed.bean.story;

public interface StoryItem {
}
