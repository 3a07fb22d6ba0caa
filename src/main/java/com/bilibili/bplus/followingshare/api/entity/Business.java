package com.bilibili.bplus.followingshare.api.entity;

/**
 * The business a shared post is reported under.
 */
public class Business {

    public int rid;
    public int type;
}
