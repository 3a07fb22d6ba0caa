/*
 * Holds one search keyword; the setter returns this so calls can be chained.
 */
package com.bilibili.bbq.search.binder;

public final class SearchKeywordModel extends BaseInfoHolder {
    private String  keyword;

    public SearchKeywordModel setKeyword(String keyword) {
        this.keyword = keyword;        return this;
    }

    public String getKeyword() {
        return keyword;
    }

}
