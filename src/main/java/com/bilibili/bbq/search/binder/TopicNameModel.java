/*
 * Holds one topic name for binding; the setter returns this so createModel can chain it.
 */
package com.bilibili.bbq.search.binder;

public final class TopicNameModel extends BaseCardBinder {

    private String  topicName;

    public TopicNameModel setTopicName(String topicName) {
        this.topicName = topicName;        return this;
    }

    public String getTopicName() {
        return topicName;
    }

}
