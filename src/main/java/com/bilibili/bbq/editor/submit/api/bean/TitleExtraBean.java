package com.bilibili.bbq.editor.submit.api.bean;

import androidx.annotation.Keep;

/** A topic in a post's title: its name, type 1 (topic), and where it stands in the title (start at '#', end exclusive). */
@Keep
public class TitleExtraBean {
    public String name;
    public int type;
    public int start;
    public int end;
}
