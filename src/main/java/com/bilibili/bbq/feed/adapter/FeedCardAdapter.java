/*
 * Declares a feed adapter subtype that adds nothing to FeedAdapter's behavior.
 */
package com.bilibili.bbq.feed.adapter;

public class FeedCardAdapter extends FeedAdapter {
}
