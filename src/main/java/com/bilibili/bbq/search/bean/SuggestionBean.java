/*
 * Search suggestion held as a plain name and value pair.
 */
package com.bilibili.bbq.search.bean;

import androidx.annotation.Keep;

//搜索建议
@Keep
public class SuggestionBean {
    public String name;
    public String value;
}
