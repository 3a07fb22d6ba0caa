/*
 * Summary of one saved draft, built by DraftManager.scanDrafts from the stored EditData: id,
 * title, cover and last-modified time for display, with the full EditData in rawData. Each JSON
 * name matches its field name.
 */
package com.bilibili.bbq.editor.draft;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.bean.EditData;

@Keep
public class DraftMetaBean {

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "lastModify")
    public long lastModify;

    @JSONField(name = "rawData")
    public EditData rawData;

    @JSONField(name = "title")
    public String title;
}
