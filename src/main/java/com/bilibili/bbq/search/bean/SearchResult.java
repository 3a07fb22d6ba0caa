package com.bilibili.bbq.search.bean;

/**
 * Common type of the items in search results.
 */
public interface SearchResult {

}
