/*
 * JSON model for edit page details. fastjson maps the key "faqs" to faq, and inside it the key
 * "app_edit_faq" to an EditFaq holding url, question type and state.
 */
package com.bilibili.bbq.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 编辑页数据详情
 */
@Keep
public class PreviewDataEdit {

    @Keep
    public static class Faq {
        @JSONField(name = "app_edit_faq")
        public EditFaq editFaq;
    }

    @Keep
    public static class EditFaq {
        public String url;
        public String questionTypeId;
        public String questionTypeName;
        public boolean state;
    }

    @JSONField(name = "faqs")
    public Faq faq;
}
