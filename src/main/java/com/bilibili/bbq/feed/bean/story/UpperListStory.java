/*
 * Wraps a recommended-user card as a StoryItem by copying the card type and the recommended-user
 * block from a parsed CardBean.
 */
package com.bilibili.bbq.feed.bean.story;

import com.bilibili.bbq.jplayer.bean.BBQFollowPageBean;

import java.util.List;

/**
 * 推荐Upper的Card, see {@link BBQFollowPageBean.CardBean}
 */
public class UpperListStory extends BBQFollowPageBean.CardBean implements StoryItem {

    public UpperListStory(BBQFollowPageBean.CardBean cardBean) {
        // A null card throws. getTitle and getUsers also need cardRcmdUser to be non-null.
        if (cardBean == null) {
            throw new IllegalArgumentException("Must Has a Validated cardBean");
        }
        this.cardType = cardBean.cardType;
        this.cardRcmdUser = cardBean.cardRcmdUser;
    }

    public String getTitle() {
        return cardRcmdUser.title;
    }

    public List<BBQFollowPageBean.UserBean> getUsers() {
        return cardRcmdUser.list;
    }
}
