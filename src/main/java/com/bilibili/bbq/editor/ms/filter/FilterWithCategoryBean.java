/*
 * Maps a JSON payload through fastjson field names: a "filter_with_category" array of categories,
 * each with id, name, type, rank and a "children" list of filter entries.
 */
package com.bilibili.bbq.editor.ms.filter;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.ms.filter.FilterBean;

import java.util.List;

public class FilterWithCategoryBean {

    @JSONField(name = "filter_with_category")
    public List<FilterCategoryBean> categoryList;

    @Keep
    public static class FilterCategoryBean {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "rank")
        public int rank;

        @JSONField(name = "children")
        public List<FilterBean.FxDataBean> filterList;
    }
}
