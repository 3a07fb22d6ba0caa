/*
 * Search result item with no fields; its type alone marks it.
 */
package com.bilibili.bbq.search.bean;

import androidx.annotation.Keep;

@Keep
public class RecommendVideoTitleResult implements SearchResult {
}
