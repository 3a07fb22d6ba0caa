/*
 * Search result item with no fields; only its type tells it apart.
 */
package com.bilibili.bbq.search.bean;

public final class BlankResult implements SearchResult {
}
