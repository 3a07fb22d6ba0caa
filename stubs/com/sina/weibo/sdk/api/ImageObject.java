package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's ImageObject: the local file of a shared image.
 */
public class ImageObject {

    public String imagePath;
}
