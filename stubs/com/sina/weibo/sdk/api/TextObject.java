package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's TextObject: the title, text and link of a share.
 */
public class TextObject {

    public String title;
    public String text;
    public String actionUrl;
}
