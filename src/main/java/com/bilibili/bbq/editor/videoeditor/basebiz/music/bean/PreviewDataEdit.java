/*
 * Maps JSON shaped as faqs → app_edit_faq into nested holders. The fields of EditFaq bind by their
 * own Java names because they carry no JSONField name.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.music.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PreviewDataEdit {
    @JSONField(name = "faqs")
    public Faq faq;

    @Keep
    public static class Faq {
        @JSONField(name = "app_edit_faq")
        public EditFaq editFaq;
    }

    @Keep
    public static class EditFaq {
        public String questionTypeName;
        public String questionTypeId;
        public String url;
        public boolean state;
    }
}
