/*
 * A StoryItem implementation that has no fields or behavior.
 */
package com.bilibili.bbq.feed.bean.story;

public class EmptyStory implements StoryItem {
    public EmptyStory() {
    }
}
